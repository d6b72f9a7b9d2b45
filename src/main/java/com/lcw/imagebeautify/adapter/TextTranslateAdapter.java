/*
 * Shows one language entry per list row: BaseQuickAdapter calls convert for each row it binds, and
 * convert delegates to bindKey, which writes the entry's key string into the row's text view.
 */
package com.lcw.imagebeautify.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.LanguageTypeEntity;

import java.util.List;

public class TextTranslateAdapter extends BaseQuickAdapter<LanguageTypeEntity, BaseViewHolder> {
    private OnItemClickListener listener;

    public TextTranslateAdapter(int layoutResId, List<LanguageTypeEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, LanguageTypeEntity item) {
        bindKey(holder,item);
    }

    /**
     * Protected so a subclass can change what each row shows; here only the key field of the entry
     * is displayed.
     */
    protected void bindKey(BaseViewHolder holder,final LanguageTypeEntity item) {
        holder.setText(R.id.tv_text_translate_key, item.key);
    }

    public void setOnLanguageClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
