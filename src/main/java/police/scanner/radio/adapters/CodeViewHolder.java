/*
 * Holds one code row's three TextViews, found once in the constructor; bindToCode copies a Code's
 * description, code and category into them each time the row is bound.
 */
package police.scanner.radio.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import police.scanner.radio.R;
import police.scanner.radio.models.Code;

public class CodeViewHolder extends RecyclerView.ViewHolder {

    private TextView rowDescr;
    private TextView rowCode;
    private TextView rowCategory;

    public CodeViewHolder(View itemView) {
        super(itemView);
        rowDescr = itemView.findViewById(R.id.row_descr);
        rowCode = itemView.findViewById(R.id.row_code);
        rowCategory = itemView.findViewById(R.id.row_category);
    }

    public void bindToCode(Code code) {
        rowDescr.setText(code.getDescr());
        rowCode.setText(code.getCode());
        rowCategory.setText(code.getCategory());
    }
}
