/*
 * Displays a list of images in a RecyclerView and shows each one's upload state.
 * onCreateViewHolder inflates an item binding, and onBindViewHolder hands the entry at that
 * position to ImageViewHolder.bind. bind loads the cropped path when the image is cropped and the
 * original path otherwise, then sets dimming, progress and the warning icon from the upload flags.
 * Taps on the warning icon go to the listener given to setOnWarningClickListener. The adapter
 * keeps the list it was given and reads entries and size from it on each call.
 */
package gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvalin.instachap.model.ImageObject;

import com.alvalin.instachap.databinding.ItemImageBinding;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import res.AppDrawables;

public final class ImageAdapter extends RecyclerView.Adapter {

    private final List<ImageObject> imageObjects;
    private OnWarningClickListener warningListener;

    public ImageAdapter(List<ImageObject> imageObjects) {
        this.imageObjects = imageObjects;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ImageViewHolder instances.
        bindItem((ImageViewHolder) holder, position);
    }

    public void bindItem(ImageViewHolder holder, int position) {
        holder.bind(imageObjects.get(position));
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemImageBinding binding = ItemImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ImageViewHolder(binding);
    }

    public final void setOnWarningClickListener(OnWarningClickListener onWarningClicked) {
        this.warningListener = onWarningClicked;
    }

    @Override
    public int getItemCount() {
        return this.imageObjects.size();
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {

        private final ItemImageBinding binding;

        public ImageViewHolder(ItemImageBinding viewBinding) {
            super(viewBinding.getRoot());
            this.binding = viewBinding;
        }

        public final void bind(ImageObject image) {
            String imagePath = image.isCropped() ? image.getCroppedImagePath() : image.getOriginalImagePath();
            Glide.with(binding.getRoot().getContext())
                    .asDrawable()
                    .load(imagePath)
                    .apply(new RequestOptions().centerCrop().placeholder(AppDrawables.imagePlaceholder))
                    .into(binding.imageView);
            // Only completed uploads are fully opaque; pending and failed ones are dimmed to 0.4.
            binding.imageView.setAlpha(image.getUploadCompleted() ? 1.0f : 0.4f);
            binding.progressBar.setProgress(image.getUploadProgress());
            binding.warningView.setVisibility(image.getUploadFailed() ? View.VISIBLE : View.GONE);
            // The bar shows only while an upload is neither completed nor failed.
            binding.progressBar.setVisibility(
                    image.getUploadCompleted() || image.getUploadFailed() ? View.GONE : View.VISIBLE
            );
            binding.warningView.setOnClickListener(e -> {
                // The field is read at tap time, so a listener set after binding still applies,
                // and a null listener makes the tap do nothing.
                OnWarningClickListener listener = warningListener;
                if (listener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the item has
                    // left the adapter.
                    listener.onWarningClick(image, getAdapterPosition());
                }
            });
        }
    }
}
