/*
 * Pairs a work id with a numeric state code; equals and hashCode cover both fields, and toString
 * prints the state by name.
 */
package app.ui;

import androidx.work.WorkInfo;
import kotlin.jvm.internal.Intrinsics;

public final class IdAndState {
   public String id;
   public int state;

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof IdAndState)) {
         return false;
      } else {
         IdAndState that = (IdAndState)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (this.state != that.state) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.state) + this.id.hashCode() * 31;
   }

   @Override
   public final String toString() {
      // The state code is 1-based: 0 prints "null", while for example 1 prints the name of
      // WorkInfo.State.values()[0].
      return "IdAndState(id=" + this.id + ", state=" + (this.state == 0 ? "null" : WorkInfo.State.values()[this.state - 1].name()) + ")";
   }
}
