/*
 * Shows a list of alerts, one text row each, with the alert message and a start icon chosen by
 * severity. setErrors replaces the contents of the adapter's own list and rebinds every row.
 */
package app.adapter;

import app.midaro.flymode.Severity;
import app.flight.AlertItem;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import java.util.ArrayList;
import java.util.List;

public class ErrorCodeAdapter extends RecyclerView.Adapter<ErrorCodeAdapter.ErrorCodeViewHolder> {
    private List<AlertItem> errors;
    private Context context;

    static class ErrorCodeViewHolder extends RecyclerView.ViewHolder {
        TextView errorText;

        ErrorCodeViewHolder(@NonNull View itemView) {
            super(itemView);
            errorText = itemView.findViewById(R.id.tv_error_text);
        }
    }

    public ErrorCodeAdapter(Context context) {
        this.context = context;
        // The adapter keeps its own list, so later changes to a list passed to setErrors do not
        // affect the rows.
        this.errors = new ArrayList<>();
    }

    @NonNull
    @Override
    public ErrorCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.x8s21_list_item_error_code, parent, false);
        return new ErrorCodeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ErrorCodeViewHolder holder, int position) {
        AlertItem alert = errors.get(position);
        // Serious alerts get the red warning icon and every other severity gets the yellow one.
        // The icon is set on each bind, so a recycled row never keeps its old icon.
        if (alert.getSeverity()== Severity.serious) {
            holder.errorText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.x8_ic_warn_red, 0, 0, 0);
        } else {
            holder.errorText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.x8_ic_warn_yellow, 0, 0, 0);
        }
        holder.errorText.setText(alert.getMessage());
    }

    public void setErrors(List<AlertItem> errors) {
        // Clearing first means a null argument empties the list instead of keeping the old alerts.
        this.errors.clear();
        if (errors != null) {
            this.errors.addAll(errors);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return errors == null ? 0 : errors.size();
    }
}
