/*
 * Drives the image-and-text publish screen: an editable text box plus a four-column grid of picked
 * images that ends with an add placeholder while fewer than four images are in it. Taps on grid
 * children are debounced and forwarded to the presenter. addImage and removeImage change the list,
 * and together with showAddImage and hideAddImage they keep the addShown flag in step with whether
 * the placeholder is present. On publish, the non-empty image paths and the text go to the
 * presenter's postFeed.
 */
package com.zennora.mask.publish.page.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.bean.PublishImage;
import com.zennora.mask.publish.page.adapter.PublishImageAdapter;
import com.zennora.mask.publish.page.contract.PublishGraphicContract;

import java.util.ArrayList;
import java.util.List;

public class PublishGraphicViewDelegate extends PublishBaseViewDelegate<PublishGraphicContract.Presenter> implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, PublishGraphicContract.View {
    EditText editView;
    RecyclerView recyclerView;
    PublishImageAdapter mAdapter;
    /**
     * True while the last adapter item is the null-path add placeholder; only showAddImage and
     * hideAddImage change it.
     */
    boolean addShown = false;

    @Override
    public int getLayoutId() {
        return R.layout.publish_activity_graphic;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        editView = findViewById(R.id.publish_graphic_edit);
        recyclerView = findViewById(R.id.publish_graphic_recycler);
        // Four columns match the four-image limit kept by addImage, so the grid never needs more
        // than one row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp8)));

        mAdapter = new PublishImageAdapter();
        mAdapter.setEnableLoadMore(false);
        mAdapter.closeLoadAnimation();
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setOnItemChildClickListener(this);

        // Start with just the placeholder, so an empty grid still offers the add cell.
        showAddImage();
    }

    @Override
    public void bindFeed(FeedBrief feedBrief) {
        caveViewHolder.bind(feedBrief);
    }

    @Override
    protected void onChangeClick() {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        AppLog.d("logpublish", "onItemChildClick");
        if (DebouncedClickUtil.isFastClick(view)) {
            return;
        }

        // A null item, such as a position no longer in the data, ends the click before any view id
        // is checked.
        PublishImage image = mAdapter.getItem(position);
        if (image == null) {
            return;
        }

        // The placeholder cell; this branch has no return, but the later id checks cannot match
        // the same view.
        if (view.getId() == R.id.publish_item_add) {
            getPresenter().gotoSelectImage();
        }

        if (view.getId() == R.id.publish_item_image) {
            getPresenter().gotoPreviewImage(image.getPath(), position);
            return;
        }

        if (view.getId() == R.id.publish_item_delete) {
            // Only asks the presenter; the adapter itself changes when removeImage is called with
            // the position.
            getPresenter().deleteImage(position);
            return;
        }
    }

    @Override
    public void addImage(String imagePath) {
        PublishImage image = new PublishImage(imagePath);
        // Inserting at itemCount - 1 puts the image before the trailing placeholder, e.g. [a, b,
        // +] becomes [a, b, c, +].
        mAdapter.addData(mAdapter.getItemCount() - 1, image);

        // The count includes the placeholder, so this fires when the fourth image arrives: [a, b,
        // c, d, +] is 5 > 4, and the placeholder is dropped.
        if (mAdapter.getItemCount() > 4 && addShown) {
            hideAddImage();
        }
    }

    @Override
    public void removeImage(int position) {
        mAdapter.remove(position);
        // With no placeholder, removing one of four images leaves 3 < 4, so the add cell comes
        // back as [a, b, c, +].
        if (mAdapter.getItemCount() < 4 && !addShown) {
            showAddImage();
        }
    }

    private void hideAddImage() {
        // Relies on the placeholder being the last item.
        mAdapter.remove(mAdapter.getItemCount() - 1);
        addShown = false;
    }

    private void showAddImage() {
        // A null path marks the placeholder, and the isEmpty check in onPublishClick skips it.
        PublishImage image = new PublishImage(null);
        mAdapter.addData(image);
        addShown = true;
    }

    @Override
    protected void onPublishClick() {
        List<PublishImage> images = mAdapter.getData();
        List<String> imageUrls = new ArrayList<>();
        for (PublishImage image : images) {
            // Filters out the placeholder and any image without a path.
            if (!TextUtils.isEmpty(image.getPath())) {
                imageUrls.add(image.getPath());
            }
        }

        Editable text = editView.getText();
        // Content may be null, and it is passed on as is.
        String content = text != null ? text.toString() : null;
        getPresenter().postFeed(content, imageUrls);
    }

    @Override
    public void onClick(View v) {
        if (DebouncedClickUtil.isFastClick(v)) {
            return;
        }
    }

    /**
     * Gives each grid cell equal horizontal padding and none vertically.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing; // left and right

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            view.getLayoutParams();

            // Half on each side, so neighbouring cells sit a full spacing apart: with 16px, 8 + 8
            // = 16. An odd value loses a pixel to integer division.
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.top = 0;
            outRect.bottom = 0;
        }

    }
}
