/*
 * Feeds a RecyclerView of feedback image attachments. setItems copies the given URIs and appends
 * ADD_PLACEHOLDER while fewer than the configured maximum are attached, and each row shows either
 * the add icon or the image loaded with Glide. Row taps go to one ItemClickListener with the URI,
 * so the caller tells the add button from an image by comparing the URI with ADD_PLACEHOLDER.
 */
package adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.explore.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import feedback.FeedbackConfigs;
import listener.ItemClickListener;

/**
 * The pictures attached to the feedback, then an add button while more may be attached.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.Holder> {
    /**
     * The item that stands for the add button.
     */
    public static final Uri ADD_PLACEHOLDER = Uri.parse("feedback://add");
    private final LayoutInflater inflater;
    /**
     * An owned list that setItems always rebuilds whole.
     */
    private final List<Uri> items = new ArrayList<>();
    private ItemClickListener<Uri> listener;

    public AttachmentAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setItems(List<Uri> attachments) {
        items.clear();
        // A null argument leaves only the add button.
        if (attachments != null) {
            items.addAll(attachments);
        }
        // With a maximum of 3, two attachments give three rows ending in the add button, and three
        // attachments give three image rows and no button.
        if (items.size() < FeedbackConfigs.create().maxAttachments) {
            items.add(ADD_PLACEHOLDER);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<Uri> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_feedback_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Uri uri = items.get(position);
        // Compared with equals, so any URI equal to the placeholder shows the add icon.
        if (ADD_PLACEHOLDER.equals(uri)) {
            holder.image.setImageResource(R.drawable.feedback_add_image);
        } else {
            // Glide loads the image and crops it to fill the view.
            Glide.with(holder.image).load(uri).centerCrop().into(holder.image);
        }
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.feedback_attachment_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the adapter is changing, and the tap is then
            // dropped.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onAttachmentClicked(items.get(position), v, position);
            }
        }
    }
}
