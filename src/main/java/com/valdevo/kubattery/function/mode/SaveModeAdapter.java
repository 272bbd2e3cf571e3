/*
 * Renders the power-saving mode list: preset modes, user-defined modes and a final add row. Each
 * ModeBean's mode number is used as its view type and so picks the row layout. Preset rows take
 * their icon, description, note and percentage from static tables indexed by that number and from
 * ModeManager.levels. Tapping a mode applies it through ModeManager and posts a ModeChangedEvent;
 * edit, view, delete and add taps are forwarded to the owning SaveModeFragment. The fragment
 * supplies the list through setModes and rebinds every row when the mode changes, which is how the
 * selected icon moves between rows.
 */
package com.valdevo.kubattery.function.mode;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.battery.core.database.ModeBean;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.model.ModeChangedEvent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

class SaveModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Weak, so the adapter does not keep the fragment reachable; each callback checks get() for
     * null and does nothing once it is cleared.
     */
    private WeakReference<SaveModeFragment> fragmentRef;

    /**
     * Indexed directly by ModeBean.mode, so entry positions must match the mode numbers; index 4
     * holds the custom-mode icon.
     */
    private static final int[] iconResIds = {
            0,
            R.drawable.img_save_mode_general_selector,
            R.drawable.img_save_mode_prolong_selector,
            R.drawable.img_save_mode_sleep_selector,
            R.drawable.img_save_mode_custom_selector
    };

    /**
     * Only indices 0 to 3 exist; the table is read only for common rows, which are the view types
     * other than 4 and 5.
     */
    private static final int[] contentResIds = {
            0,
            R.string.mode_general_content,
            R.string.mode_prolong_content,
            R.string.mode_sleep_content
    };

    /**
     * A 0 entry means no note, and onBindViewHolder shows an empty string for it, as it does for
     * mode 3.
     */
    private static final int[] explainResIds = {
            0,
            R.string.mode_general_explain,
            R.string.mode_prolong_explain,
            0
    };

    private List<ModeBean> modes;

    public SaveModeAdapter(SaveModeFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    public void setModes(List<ModeBean> modes) {
        this.modes = modes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setModes is called.
        return modes != null && modes.size() > 0 ? modes.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The mode number doubles as the view type: 4 gives a custom row, 5 the add row and any
        // other value a common row.
        return modes.get(position).mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ModeBean bean = modes.get(position);
        final ModeManager modeManager = ModeManager.getInstance();
        // Preset rows are marked selected by mode type and custom rows below by mode id, because
        // several custom rows share mode 4.
        int currentMode = modeManager.getModeType();
        if (holder instanceof CommonHolder) {
            final CommonHolder common = (CommonHolder) holder;
            common.nameView.setText(bean.name);
            common.iconView.setImageResource(iconResIds[bean.mode]);
            if (currentMode == bean.mode) {
                common.iconView.setSelected(true);
            } else {
                common.iconView.setSelected(false);
            }
            common.contentView.setText(contentResIds[bean.mode]);
            if (explainResIds[bean.mode] != 0) {
                common.recommendView.setText(explainResIds[bean.mode]);
            } else {
                common.recommendView.setText("");
            }
            // Converts the fractional level to a whole percentage by truncating: a level of 0.255
            // becomes 25 and shows as (+25%). The %% prints a literal percent sign.
            String extra = String.format(Locale.getDefault(), "(+%d%%)", (int) (ModeManager.levels[bean.mode] * 100.0F));
            common.percentView.setText(extra);
            // Marks this row at once; other rows lose their selection when the fragment handles
            // the ModeChangedEvent and calls notifyDataSetChanged.
            common.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modeManager.applyMode(bean);
                    common.iconView.setSelected(true);
                    EventBus.getDefault().post(new ModeChangedEvent());
                }
            });

            common.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragmentRef.get() != null) {
                        // Preset rows open the editor with ACTION_VIEW, while custom rows use
                        // ACTION_EDIT.
                        fragmentRef.get().openEditor(Intent.ACTION_VIEW, bean);
                    }
                }
            });
        } else if (holder instanceof AddHolder) {
            // The add row has no data of its own; its bean only selects this layout.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragmentRef.get() != null) {
                        fragmentRef.get().addCustomMode();
                    }
                }
            });
        } else {
            // Only view type 4 reaches this cast, since it is the one remaining holder class.
            final CustomHolder custom = (CustomHolder) holder;
            int currentModeId = modeManager.getModeId();
            if (bean.id == currentModeId) {
                custom.iconView.setSelected(true);
            } else {
                custom.iconView.setSelected(false);
            }
            custom.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modeManager.applyMode(bean);
                    custom.iconView.setSelected(true);
                    EventBus.getDefault().post(new ModeChangedEvent());
                }
            });
            custom.nameView.setText(bean.name);
            custom.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragmentRef.get() != null) {
                        fragmentRef.get().requestDelete(bean);
                    }
                }
            });
            custom.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragmentRef.get() != null) {
                        fragmentRef.get().openEditor(Intent.ACTION_EDIT, bean);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The numbers match the ModeBean.mode values used in loadModes: 4 for user modes and 5 for
        // the appended add entry.
        if (viewType == 4) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_save_mode_custom, parent, false);
            return new CustomHolder(v);
        } else if (viewType == 5) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_save_mode_add, parent, false);
            return new AddHolder(v);
        } else {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_save_mode_common, parent, false);
            return new CommonHolder(v);
        }
    }

    private static class AddHolder extends RecyclerView.ViewHolder {
        View rootView;

        AddHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

    }

    private static class CustomHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        TextView nameView;
        ViewGroup deleteButton;
        ViewGroup editButton;


        CustomHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.iv_mode_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_mode_name);
            deleteButton = (ViewGroup) itemView.findViewById(R.id.fl_mode_delete);
            editButton = (ViewGroup) itemView.findViewById(R.id.fl_mode_edit);
        }
    }

    private static class CommonHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        ImageView arrowView;
        TextView nameView;
        TextView percentView;
        TextView contentView;
        TextView recommendView;

        CommonHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.iv_mode_icon);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_mode_arrow);
            nameView = (TextView) itemView.findViewById(R.id.tv_mode_name);
            percentView = (TextView) itemView.findViewById(R.id.tv_mode_percent);
            contentView = (TextView) itemView.findViewById(R.id.tv_mode_content);
            recommendView = (TextView) itemView.findViewById(R.id.tv_mode_recommend);
        }
    }
}
