package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.ToDoEntity;
import com.melvolin.celebi.models.ToDoList;
import com.melvolin.celebi.ui.dialogs.ToDoDialog;
import com.melvolin.celebi.ui.views.CustomTextView;

public class ToDoListAdapter extends BaseRecyclerViewAdapter {
    private Activity activity;
    private ToDoList toDoList;
    private ItemDeleteListener itemDeleteListener;
    private boolean isEditMode;
    private ErrorListener errorListener;

    public ToDoListAdapter(Activity activity, ToDoList toDoList) {
        this.toDoList = toDoList;
        this.activity = activity;
    }

    @Override
    public void setItemListener(ItemListener itemListener) {
    }

    @Override
    public <T> void add(T t) {
        toDoList.add(((ToDoEntity) t));
    }

    @Override
    public <T> void addAll(@Nullable T t) {
        if (t == null) {
            return;
        }
        for (ToDoEntity item : ((ToDoList) t)) {
            add(item);
        }
    }

    @Override
    public void addItem() {
        add(new ToDoEntity());
    }

    @Override
    public void clearItems() {
        // The status flags are reset together with the list, so the next load starts with plain
        // item rows.
        emptyAdded = false;
        errorAdded = false;
        loadingAdded = false;
        toDoList.clear();
    }

    @Nullable
    @Override
    public <T> T getItem(int position) {
        // Null for a missing or empty list; the result is cast to the caller's type without a
        // check, so a mismatched T fails only where the value is used.
        if (toDoList != null) {
            if (toDoList.size() > 0) {
                return ((T) toDoList.get(position));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        if (toDoList != null) {
            return toDoList.size();
        } else {
            return 0;
        }
    }

    // 0: item, 1: empty list, 2: error, 3: loading
    @Override
    public int getItemViewType(int position) {
        // The checks run in order. A null or empty list, or the last row while errorAdded is set,
        // gives 2. Otherwise the last row while loadingAdded is set gives 3. Otherwise emptyAdded
        // gives 1 for every row, and anything else gives 0. With four entries and loadingAdded
        // set, position 3 gets 3 and position 2 gets 0.
        return (toDoList == null || toDoList.size() == 0 || (position == toDoList.size() - 1 && errorAdded))
                ? 2 :
                (position == toDoList.size() - 1 && loadingAdded) ? 3 :
                        emptyAdded ? 1 : 0;
    }

    public ToDoList getList() {
        return toDoList;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int pos;
        // pos is the position at bind time, captured by the listeners below; it stays right only
        // while rows do not shift, which is why remove forces a full rebind.
        pos = position;
        switch (getItemViewType(position)) {
            case 0:
                final ToDoEntity item = toDoList.get(position);
                final ToDoVH vh = (ToDoVH) holder;
                vh.title.setText(item.getTitle());
                vh.description.setText(item.getDescription());
                if (isEditMode) {
                    vh.delete.setVisibility(View.VISIBLE);
                    vh.delete.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            // isLastItem is true when this entry is the only one left in the list.
                            if (toDoList.size() != 1) {
                                itemDeleteListener.onClick(pos, false);
                            } else {
                                itemDeleteListener.onClick(pos, true);
                            }
                        }
                    });
                    vh.itemView.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            // Opens the dialog in edit mode on this entry; on save, the returned
                            // entity replaces the one at pos and the whole list redraws.
                            ToDoDialog toDoDialog = new ToDoDialog(activity, true, item);
                            toDoDialog.setListener(new ToDoDialog.DialogListener() {
                                @Override
                                public void onSave(ToDoEntity newEntity) {
                                    toDoList.set(pos, newEntity);
                                    notifyDataSetChanged();
                                }
                            });
                            toDoDialog.show();
                        }
                    });
                    // Taps on the description are forwarded to the row so they open the editor
                    // too, replacing any expand listener the description got in read mode.
                    vh.description.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            vh.itemView.performClick();
                        }
                    });
                } else {
                    // The row click is cleared so a holder recycled from edit mode does not open
                    // the editor; the description is cut to three lines and expands when tapped.
                    vh.delete.setVisibility(View.GONE);
                    vh.itemView.setOnClickListener(null);
                    makeTextViewResizable(vh.description, 3, "...");
                }
                break;
            case 3:
                EmptyVH loadingVH = (EmptyVH) holder;
                loadingVH.errorLayout.setVisibility(View.GONE);
                loadingVH.progressView.setVisibility(View.VISIBLE);
                break;
            case 2:
                EmptyVH daErrorVH = (EmptyVH) holder;
                daErrorVH.progressView.setVisibility(View.GONE);
                daErrorVH.errorLayout.setVisibility(View.VISIBLE);
                daErrorVH.icon.setImageResource(R.drawable.ic_retry);
                daErrorVH.emptyMessage.setText(R.string.do_list_error);
                // A tap on the retry icon needs setErrorListener to have been called beforehand.
                daErrorVH.icon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        errorListener.OnClick();
                    }
                });
                break;
            case 1:
                EmptyVH daEmptyVH = (EmptyVH) holder;
                daEmptyVH.progressView.setVisibility(View.GONE);
                daEmptyVH.errorLayout.setVisibility(View.VISIBLE);
                daEmptyVH.icon.setImageResource(R.drawable.ic_format_list_checks_grey600_48dp);
                daEmptyVH.emptyMessage.setText(R.string.do_list_empty);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;
        // The non-item types 1 to 3 all share the error-view layout and EmptyVH, which the bind
        // step then switches between the spinner and the message.
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.item_to_do_list, parent, false);
            vh = new ToDoVH(v);
        } else {
            View v = inflater.inflate(R.layout.item_error_view, parent, false);
            vh = new EmptyVH(v);
        }
        return vh;
    }

    public void remove(int position) {
        if (toDoList == null) {
            return;
        }
        if (toDoList.size() == 0) {
            return;
        }
        // Only a missing or empty list makes getItem return null, and both are ruled out above, so
        // any in-range index is removed.
        ToDoEntity item = getItem(position);
        if (item != null) {
            toDoList.remove(position);
            // notifyItemRemoved animates the removal, and the full refresh after it rebinds the
            // rows below so their captured pos values match their new positions.
            this.notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeLastItem() {
        if (toDoList == null) {
            return;
        }
        if (toDoList.size() == 0) {
            return;
        }
        // Only notifyItemRemoved here; removing the final row shifts no other row, so the bound
        // positions stay valid.
        int lastIndex = toDoList.size() - 1;
        ToDoEntity item = getItem(lastIndex);
        if (item != null) {
            toDoList.remove(lastIndex);
            this.notifyItemRemoved(lastIndex);
        }
    }

    public static void makeTextViewResizable(final CustomTextView tv, final int maxLine, final String expandText) {
        // The tag keeps the full text: it is set to the current text unless it already holds
        // exactly that, so a tap can restore the text after truncation.
        if (tv.getTag() == null || !tv.getTag().equals(tv.getText())) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Line counts are known only after layout, so the work waits for the next layout
                // pass and unregisters at once so it runs a single time.
                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                if (tv.getLineCount() >= maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    // Keeps the text up to the end of line maxLine, minus room for the suffix,
                    // then adds the suffix. For maxLine 3, a third line ending at index 120 and
                    // "..." keep indices 0 to 117 and give 121 characters. Text of exactly maxLine
                    // lines is cut as well.
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + expandText;
                    tv.setText(text);

                    tv.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            // Restores the full text from the tag; setting the same layout params
                            // again requests a fresh layout for the longer text.
                            tv.setLayoutParams(tv.getLayoutParams());
                            tv.setText(tv.getTag().toString());
                            tv.invalidate();
                        }
                    });

                }
            }
        });

    }


    static class ToDoVH extends RecyclerView.ViewHolder {
        @NonNull
        public final CustomTextView title;
        @NonNull
        public final CustomTextView description;
        @NonNull
        public final ImageView delete;

        public ToDoVH(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_do_title);
            description = itemView.findViewById(R.id.txt_do_description);
            delete = itemView.findViewById(R.id.img_delete);
        }
    }

    public void setEditMode(boolean editMode) {
        // The flag is read only while binding, so rows show the new mode only after a notify call.
        isEditMode = editMode;
    }

    public void setItemDeleteListener(ItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    public interface ItemDeleteListener {
        /**
         * pos is the row's position at bind time; isLastItem marks the list's only remaining
         * entry.
         */
        void onClick(int pos, boolean isLastItem);
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

}
