/*
 * Shows each logged Call as a row of avatar, name and number, inflated from item_call_log and
 * filled by position from the list it was given. Every bind sets the row's click listener again,
 * so a recycled row hands the call it shows now, not an earlier one, to the fragment's
 * itemCallLogClick.
 */
package fakecall.fakecall.com.fakecall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import fakecall.fakecall.com.fakecall.model.Call;
import fakecall.fakecall.com.fakecall.view.fragment.FragmentCallLog;

import java.util.ArrayList;

/**
 * Rows of the call log. Tapping a row hands its call to FragmentCallLog.itemCallLogClick.
 */
public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.ViewHolder> {
    private final Context context;
    /**
     * The list is kept by reference, so getItemCount and onBindViewHolder always read its current
     * contents.
     */
    private final ArrayList<Call> calls;
    private final FragmentCallLog fragment;

    public CallLogAdapter(Context context, ArrayList<Call> calls, FragmentCallLog fragment) {
        this.context = context;
        this.calls = calls;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params and leaves attaching the view to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_call_log, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Call call = calls.get(position);
        holder.tvName.setText(call.getName());
        holder.tvPhone.setText(call.getNumber());
        // The default avatar shows while the avatar loads; a Call with no avatar carries a null
        // uri here.
        Glide.with(context).load(call.getUrlAvatar()).placeholder(R.drawable.ic_default_avatar).into(holder.imgAvatar);
        holder.itemView.setOnClickListener(v -> fragment.itemCallLogClick(call));
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_avatar)
        CircleImageView imgAvatar;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_phone)
        TextView tvPhone;

        ViewHolder(View itemView) {
            super(itemView);
            // Binding once per holder fills the three view fields, which onBindViewHolder then
            // reuses for every call shown in this row.
            ButterKnife.bind(this, itemView);
        }
    }
}
