/*
 * Keeps the row's binding next to its root view, so the adapter reaches the row's views without
 * looking them up again.
 */
package app.ui2;

import androidx.recyclerview.widget.RecyclerView;

import com.garsarex.forwarder.databinding.ItemAppPickerBinding;

/**
 * View holder of one app picker row. (Not the history store: that is
 * app.device.HistoryDatabase; this name is the one MultiClickListener uses.)
 */
public final class HistoryDatabase extends RecyclerView.ViewHolder {
    public final ItemAppPickerBinding binding;

    public HistoryDatabase(ItemAppPickerBinding binding) {
        // The holder's itemView is the binding's root.
        super(binding.getRoot());
        this.binding = binding;
    }
}
