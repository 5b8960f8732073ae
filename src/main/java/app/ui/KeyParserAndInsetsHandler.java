/*
 * Bundles several unrelated callbacks into one class and picks the behaviour from the integer type
 * passed to the constructor. As a Tink key-parsing function, it turns a serialized AEAD key proto
 * into a typed key. It does this in a fixed order: check the type URL, decode the proto, check the
 * version and sizes, map the output prefix to a variant, then build the key. As a window-insets
 * listener, it pads a view by a chosen mix of system bar, keyboard and display-cutout insets.
 * toRecordList ignores type and turns WorkManager work records into WorkInfo objects.
 */
package app.ui;

import com.google.crypto.tink.aead.AesEaxParameters;
import com.google.crypto.tink.aead.AesGcmParameters;
import com.google.crypto.tink.aead.AesGcmSivParameters;
import com.google.crypto.tink.aead.ChaCha20Poly1305Key;
import com.google.crypto.tink.aead.ChaCha20Poly1305Parameters;
import com.google.crypto.tink.aead.XChaCha20Poly1305Key;

import android.view.View;

import kotlin.collections.CollectionsKt;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;


import androidx.core.graphics.Insets;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import com.google.crypto.tink.aead.AesEaxKey;
import com.google.crypto.tink.aead.AesGcmKey;
import com.google.crypto.tink.aead.AesGcmSivKey;
import com.google.crypto.tink.aead.XChaCha20Poly1305Parameters;
import com.google.crypto.tink.proto.OutputPrefixType;

import androidx.work.impl.model.WorkSpec;

import com.google.crypto.tink.internal.KeyParser;
import com.google.crypto.tink.internal.ProtoKeySerialization;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.SecretKeyAccess;

import com.google.crypto.tink.util.SecretBytes;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import androidx.work.Data;
import androidx.work.WorkInfo.PeriodicityInfo;
import androidx.work.WorkInfo;

public final class KeyParserAndInsetsHandler implements OnApplyWindowInsetsListener, KeyParser.KeyParsingFunction<ProtoKeySerialization> {
   // Selects which of the merged callbacks this instance runs
   public final int type;

   /**
    * type never changes after construction. In parseKey, 25 to 28 each pick a key format; in
    * onApplyWindowInsets, 1 to 20 pick an inset mix. Any other value takes the default branch of
    * whichever method is called, so an instance built with type 3 parses XChaCha20Poly1305 keys if
    * parseKey is called on it.
    */
   public KeyParserAndInsetsHandler(int type) {
      this.type = type;
   }

   /**
    * Each outer case either returns a key or throws, so none falls through into the next. A wrong
    * type URL raises IllegalArgumentException, which is unchecked, while every other failure
    * surfaces as a GeneralSecurityException.
    */
   @Override
   public Key parseKey(ProtoKeySerialization serialization, SecretKeyAccess keyAccess) throws GeneralSecurityException {
      switch(this.type) {
      case 25: {
         // The access token is checked before the type URL or any key bytes are looked at, so a
         // caller without secret-key access is refused first.
         SecretKeyAccess access = SecretKeyAccess.requireAccess(keyAccess);
         if (!serialization.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
            throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
         } else {
            try {
               // Decoding uses the empty extension registry, so only the proto's declared fields
               // are read. Malformed bytes throw InvalidProtocolBufferException, which the catch
               // below rewraps.
               com.google.crypto.tink.proto.AesEaxKey keyProto = com.google.crypto.tink.proto.AesEaxKey.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
               if (keyProto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               } else {
                  AesEaxParameters.Variant variant = AesEaxParameters.Variant.NO_PREFIX;
                  int keySize = keyProto.getKeyValue().size();
                  // AES-EAX accepts 16-, 24- or 32-byte keys; a 20-byte key value, for example,
                  // throws here before the IV size is even read.
                  if (keySize != 16 && keySize != 24 && keySize != 32) {
                     throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
                  } else {
                     int ivSize = keyProto.getParams().getIvSize();
                     // The IV size comes from the key's own params and must be 12 or 16 bytes.
                     if (ivSize != 12 && ivSize != 16) {
                        throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize));
                     } else {
                        OutputPrefixType prefixType = serialization.getOutputPrefixType();
                        // The switch works on the enum's ordinal: 1 gives TINK, 2 and 4 both give
                        // CRUNCHY, and 3 keeps the NO_PREFIX set above. Any other ordinal throws
                        // and reports the proto number. Case 1 is written last, so it needs no
                        // break; moving it above another case without adding one would make it
                        // fall through.
                        switch(prefixType.ordinal()) {
                        case 2:
                           variant = AesEaxParameters.Variant.CRUNCHY;
                           break;
                        case 3:
                           break;
                        case 4:
                           variant = AesEaxParameters.Variant.CRUNCHY;
                           break;
                        default:
                           throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                        case 1:
                           variant = AesEaxParameters.Variant.TINK;
                        }

                        // The tag size is fixed at 16 bytes and not read from the proto, unlike
                        // the IV size.
                        AesEaxParameters parameters = AesEaxParameters.builder().setKeySizeBytes(keySize).setIvSizeBytes(ivSize).setTagSizeBytes(16).setVariant(variant).build();
                        AesEaxKey.Builder builder = AesEaxKey.builder();
                        builder.setKeyBytes(null);
                        builder.setIdRequirement(null);
                        builder.setParameters(parameters);
                        // Copying the key bytes needs the access token again. The id requirement
                        // comes from the serialization, not the proto, and is paired with the
                        // variant chosen above.
                        builder.setKeyBytes(SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access));
                        builder.setIdRequirement(serialization.getIdRequirementOrNull());
                        return builder.build();
                     }
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               // Only the decode error is rewrapped here. The version, key-size and IV exceptions
               // thrown inside the try are already GeneralSecurityExceptions, so they pass through
               // unchanged.
               throw new GeneralSecurityException("Parsing AesEaxcKey failed");
            }
         }
      }
      // AES-GCM follows the same steps as the EAX branch, except that the proto's IV size is not
      // consulted.
      case 26: {
         SecretKeyAccess access = SecretKeyAccess.requireAccess(keyAccess);
         if (!serialization.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
            throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
         } else {
            try {
               com.google.crypto.tink.proto.AesGcmKey keyProto = com.google.crypto.tink.proto.AesGcmKey.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
               if (keyProto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               } else {
                  AesGcmParameters.Variant variant = AesGcmParameters.Variant.NO_PREFIX;
                  int keySize = keyProto.getKeyValue().size();
                  if (keySize != 16 && keySize != 24 && keySize != 32) {
                     throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
                  } else {
                     OutputPrefixType prefixType = serialization.getOutputPrefixType();
                     switch(prefixType.ordinal()) {
                     case 2:
                        variant = AesGcmParameters.Variant.CRUNCHY;
                        break;
                     case 3:
                        break;
                     case 4:
                        variant = AesGcmParameters.Variant.CRUNCHY;
                        break;
                     default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                     case 1:
                        variant = AesGcmParameters.Variant.TINK;
                     }

                     // The IV is always 12 bytes and the tag always 16, whatever the proto holds.
                     AesGcmParameters parameters = AesGcmParameters.builder().setKeySizeBytes(keySize).setIvSizeBytes(12).setTagSizeBytes(16).setVariant(variant).build();
                     AesGcmKey.Builder builder = AesGcmKey.builder();
                     builder.setKeyBytes(null);
                     builder.setIdRequirement(null);
                     builder.setParameters(parameters);
                     builder.setKeyBytes(SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access));
                     builder.setIdRequirement(serialization.getIdRequirementOrNull());
                     return builder.build();
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               throw new GeneralSecurityException("Parsing AesGcmKey failed");
            }
         }
      }
      // AES-GCM-SIV follows the same steps, but with a narrower key-size rule.
      case 27: {
         SecretKeyAccess access = SecretKeyAccess.requireAccess(keyAccess);
         if (!serialization.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
            throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
         } else {
            try {
               com.google.crypto.tink.proto.AesGcmSivKey keyProto = com.google.crypto.tink.proto.AesGcmSivKey.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
               if (keyProto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               } else {
                  AesGcmSivParameters.Variant variant = AesGcmSivParameters.Variant.NO_PREFIX;
                  int keySize = keyProto.getKeyValue().size();
                  // Only 16 or 32 bytes pass, so a 24-byte key that the EAX and GCM branches
                  // accept throws here.
                  if (keySize != 16 && keySize != 32) {
                     throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", keySize));
                  } else {
                     OutputPrefixType prefixType = serialization.getOutputPrefixType();
                     switch(prefixType.ordinal()) {
                     case 2:
                        variant = AesGcmSivParameters.Variant.CRUNCHY;
                        break;
                     case 3:
                        break;
                     case 4:
                        variant = AesGcmSivParameters.Variant.CRUNCHY;
                        break;
                     default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                     case 1:
                        variant = AesGcmSivParameters.Variant.TINK;
                     }

                     // Only the key size and variant are set; these parameters carry no IV or tag
                     // size.
                     AesGcmSivParameters parameters = AesGcmSivParameters.builder().setKeySizeBytes(keySize).setVariant(variant).build();
                     AesGcmSivKey.Builder builder = AesGcmSivKey.builder();
                     builder.setKeyBytes(null);
                     builder.setIdRequirement(null);
                     builder.setParameters(parameters);
                     builder.setKeyBytes(SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access));
                     builder.setIdRequirement(serialization.getIdRequirementOrNull());
                     return builder.build();
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
            }
         }
      }
      // ChaCha20Poly1305 keys have no length check in this branch.
      case 28: {
         SecretKeyAccess access = SecretKeyAccess.requireAccess(keyAccess);
         if (!serialization.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
            throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
         } else {
            try {
               com.google.crypto.tink.proto.ChaCha20Poly1305Key keyProto = com.google.crypto.tink.proto.ChaCha20Poly1305Key.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
               if (keyProto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               } else {
                  OutputPrefixType prefixType = serialization.getOutputPrefixType();
                  ChaCha20Poly1305Parameters.Variant variant;
                  // Every known ordinal assigns the variant here, with 3 setting NO_PREFIX
                  // explicitly, so there is no preset default.
                  switch(prefixType.ordinal()) {
                  case 1:
                     variant = ChaCha20Poly1305Parameters.Variant.TINK;
                     break;
                  case 2:
                     variant = ChaCha20Poly1305Parameters.Variant.CRUNCHY;
                     break;
                  case 3:
                     variant = ChaCha20Poly1305Parameters.Variant.NO_PREFIX;
                     break;
                  case 4:
                     variant = ChaCha20Poly1305Parameters.Variant.CRUNCHY;
                     break;
                  default:
                     throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                  }

                  // The key is created in one call from the variant, the copied bytes and the id
                  // requirement, with no separate parameters object.
                  return ChaCha20Poly1305Key.create(variant, SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access), serialization.getIdRequirementOrNull());
               }
            } catch (InvalidProtocolBufferException e) {
               throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
            }
         }
      }
      // Any type other than 25 to 28 lands here and parses XChaCha20Poly1305 keys.
      default: {
         SecretKeyAccess access = SecretKeyAccess.requireAccess(keyAccess);
         if (!serialization.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
            throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
         } else {
            try {
               com.google.crypto.tink.proto.XChaCha20Poly1305Key keyProto = com.google.crypto.tink.proto.XChaCha20Poly1305Key.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
               if (keyProto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               } else {
                  OutputPrefixType prefixType = serialization.getOutputPrefixType();
                  XChaCha20Poly1305Parameters.Variant variant;
                  // Uses the same ordinal mapping as the ChaCha20Poly1305 branch: 1 TINK, 2 and 4
                  // CRUNCHY, 3 NO_PREFIX, anything else throws.
                  switch(prefixType.ordinal()) {
                  case 1:
                     variant = XChaCha20Poly1305Parameters.Variant.TINK;
                     break;
                  case 2:
                     variant = XChaCha20Poly1305Parameters.Variant.CRUNCHY;
                     break;
                  case 3:
                     variant = XChaCha20Poly1305Parameters.Variant.NO_PREFIX;
                     break;
                  case 4:
                     variant = XChaCha20Poly1305Parameters.Variant.CRUNCHY;
                     break;
                  default:
                     throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                  }

                  // Bytes are copied under the same access token, and the id requirement again
                  // comes from the serialization.
                  return XChaCha20Poly1305Key.create(variant, SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access), serialization.getIdRequirementOrNull());
               }
            } catch (InvalidProtocolBufferException e) {
               throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
            }
         }
      }
      }
   }

   /**
    * Each padding branch reads the union of the chosen inset types and sets it as the view's whole
    * padding, replacing any padding set earlier. It then returns the insets unchanged, so they
    * continue to be dispatched.
    */
   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      switch(this.type) {
      case 1: {
         // Types 1, 4, 8, 11, 12, 14, 15, 17 and 19 pad by system bars only. For example, a 24 px
         // status bar and a 48 px navigation bar give padding (0, 24, 0, 48).
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 2: {
         // Types 2 and 3, like the default, add the keyboard. The union takes the larger value per
         // side, so a 48 px navigation bar under an 800 px keyboard gives a bottom padding of 800.
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 3: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 4: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 5: {
         // Types 5, 6, 13, 16 and 20 add display cutouts to the system bars, so a notch in
         // landscape widens the left or right padding.
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 6: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 7: {
         // Types 7, 9 and 18 combine system bars, keyboard and cutouts.
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime() | WindowInsetsCompat.Type.displayCutout());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 8: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 9: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime() | WindowInsetsCompat.Type.displayCutout());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      // Type 10 leaves the view's padding as it is and only passes the insets on.
      case 10:
         return insets;
      case 11: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 12: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 13: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 14: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 15: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 16: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 17: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 18: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime() | WindowInsetsCompat.Type.displayCutout());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 19: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 20: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      // Any type outside 1 to 20, including 0 or the key-parser values 25 to 28, pads by system
      // bars plus keyboard.
      default: {
         Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      }
   }

   /**
    * The input arrives as an untyped Object and is cast to a list of WorkInfoPojo records. A null
    * input returns null, not an empty list.
    */
   public ArrayList toRecordList(Object records) {
      List recordList = (List)records;
      if (recordList != null) {
         // The list is pre-sized to the record count; for example, 3 records give capacity 3.
         ArrayList workInfos = new ArrayList(CollectionsKt.collectionSizeOrDefault(recordList, 10));

         for(WorkSpec.WorkInfoPojo record : (Iterable<WorkSpec.WorkInfoPojo>)recordList) {
            Data progress;
            // Only the first progress entry is used, and Data.EMPTY stands in when a record has
            // none.
            if (!record.getProgress().isEmpty()) {
               progress = (Data)record.getProgress().get(0);
            } else {
               progress = Data.EMPTY;
            }

            // A malformed id string makes UUID.fromString throw, which aborts the whole conversion
            // rather than skipping the record.
            UUID id = UUID.fromString(record.getId());
            // Tags are copied into a new HashSet, so duplicate tags collapse to one.
            HashSet tags = new HashSet(record.getTags());
            PeriodicityInfo periodicityInfo = null;
            // A zero interval marks one-time work, which gets no periodicity info. Any non-zero
            // interval is paired with the flex duration.
            if (record.getIntervalDuration() != 0L) {
               periodicityInfo = new PeriodicityInfo(record.getIntervalDuration(), record.getFlexDuration());
            }

            // Long.MAX_VALUE is kept for every state except ENQUEUED; a RUNNING record, for
            // example, reports no next run time.
            long nextScheduleTime = Long.MAX_VALUE;
            if (record.getState() == WorkInfo.State.ENQUEUED) {
               // The state is already known to be ENQUEUED here, so the first argument reduces to
               // runAttemptCount > 0. The periodic flag repeats the non-zero interval test above.
               nextScheduleTime = WorkSpec.Companion.calculateNextRunTime(record.getState() == WorkInfo.State.ENQUEUED && record.getRunAttemptCount() > 0, record.getRunAttemptCount(), record.getBackoffPolicy(), record.getBackoffDelayDuration(), record.getLastEnqueueTime(), record.getPeriodCount(), record.getIntervalDuration() != 0L, record.getInitialDelay(), record.getFlexDuration(), record.getIntervalDuration(), record.getNextScheduleTimeOverride());
            }

            // Output, run attempt count, generation, constraints, initial delay and stop reason
            // are passed straight from the record, while id, tags, progress, periodicity and next
            // schedule time use the values derived above.
            workInfos.add(new WorkInfo(id, record.getState(), tags, record.getOutput(), progress, record.getRunAttemptCount(), record.getGeneration(), record.getConstraints(), record.getInitialDelay(), periodicityInfo, nextScheduleTime, record.getStopReason()));
         }

         return workInfos;
      } else {
         return null;
      }
   }
}
