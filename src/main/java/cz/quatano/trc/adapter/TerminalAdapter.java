/*
 * Lists terminals, one row each, showing the terminal id and a delete button. The row whose id
 * matches the id from the app's current device login gets a "this device" suffix. Rows are
 * recycled through a ViewHolder kept in the view's tag. A press on delete is passed to the
 * deleteListener field, if one is set.
 */
package cz.quatano.trc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.model.Terminal;

import java.util.List;

public class TerminalAdapter extends ArrayAdapter<Terminal> {

    /**
     * Set by the owner after construction. While it is null, delete presses do nothing.
     */
    public OnItemDeleteListener deleteListener;

    public TerminalAdapter(Context context, List<Terminal> terminals) {
        super(context, 0, terminals);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_terminal, parent, false);
            // The holder is attached only when a row is inflated; recycled rows already carry
            // their holder in the tag, and the cast below relies on that.
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final Terminal terminal = getItem(position);
        holder.terminal = terminal;
        holder.mText.setText(terminal.getTerminalId());
        // Assumes a device login with a non-null terminal id, since equals is called on currentId.
        // A null currentId would throw here.
        String currentId = App.getInstance().deviceLogin.getTerminalId();
        if (currentId.equals(terminal.getTerminalId())) {
            holder.mText.append(" " + getContext().getString(R.string.this_device));
        }

        // A new listener is set on every bind so it holds this position's terminal; a recycled row
        // would otherwise delete the terminal it showed before.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteListener != null) {
                    deleteListener.onItemDelete(terminal);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @BindView(android.R.id.text1) TextView mText;
        @BindView(R.id.button_delete) ImageButton mDelete;

        Terminal terminal;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface OnItemDeleteListener {
        void onItemDelete(Terminal terminal);
    }
}
