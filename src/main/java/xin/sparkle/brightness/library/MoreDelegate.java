/*
 * Builds the more screen, where colours are added to the same comma-separated quick list in
 * SharedPreferences that HomeDelegate shows. Typed colours are parsed with Color.parseColor, have
 * their alpha limited, and are prepended in a single save, while tapping a preset swatch prepends
 * that one colour. Both paths read the list fresh with HomeDelegate.getQuickColorList and write it
 * back with saveColors. HomeDelegate rebuilds its grid from storage when this screen returns.
 */
package xin.sparkle.brightness.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MoreDelegate {
    Activity activity;

    public MoreDelegate(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        activity.setContentView(R.layout.activity_brightness_more);

        TextView tipsView = activity.findViewById(R.id.about_tips);
        // LinkMovementMethod makes the links in the tips text clickable.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());

        MyGridView gridView = activity.findViewById(R.id.ku_provided);

        final EditText addEt = activity.findViewById(R.id.add_my_colors);
        activity.findViewById(R.id.add_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkedList<Integer> quickColorList = HomeDelegate.getQuickColorList(activity);
                boolean empty = true;
                // Splits on ASCII and full-width commas and semicolons, newlines and spaces.
                // Consecutive separators give empty tokens, which are skipped, so input made only
                // of separators counts as empty.
                for (String str : addEt.getText().toString().split("[，,;；\n ]")) {
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    } else {
                        empty = false;
                    }
                    try {
                        int argb = Color.parseColor(str);
                        // Alpha above 0xe1 is reduced by masking, e.g. #FFFFFFFF becomes
                        // 0xE1FFFFFF. A colour given without alpha, such as #FF0000, parses with
                        // alpha 0xFF and is masked the same way.
                        if (Color.alpha(argb) > 0xe1) {
                            argb = argb & 0xe1ffffff;
                        }
                        // Removed after clamping, so a clamped colour already listed moves first.
                        quickColorList.remove((Integer) argb);
                        // Each token goes to the front, so later tokens end up before earlier
                        // ones: input "A,B" yields [B, A, ...].
                        quickColorList.addFirst(argb);
                    } catch (Exception e) {
                        // One bad token stops the whole submission before saving, so valid tokens
                        // typed with it are not stored and the text field keeps its content.
                        showMessage("颜色值：" + str + "格式错误");
                        return;
                    }
                }

                String message;
                if (empty) {
                    message = "请先输入颜色值";
                } else {
                    message = SUCCESS_ADDED;
                    saveColors(quickColorList);
                }

                showMessage(message);
                addEt.setText("");
            }
        });

        String[] from = new String[]{"bg"};
        int[] to = new int[]{R.id.image_view};

        final List<Map<String, Integer>> data = HomeDelegate.getAdapterMap(
                Arrays.asList(0x25689BCA, 0x25FD9841, 0x25FD6869, 0x252196F4, 0x25DD4C9F,
                        0x254632F0, 0x25FF27B0, 0x6B664F18, 0x8C795548));

        SimpleAdapter adapter = new SimpleAdapter(activity, data, R.layout.layout_brightness_quick_item, from, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.layout_brightness_quick_item, parent, false);
                }

                final int argbColor = ensureColorWithAlpha(data.get(position).get("bg"));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the list from storage on every tap so that colours added through
                        // the text field are kept, then moves this colour to the front.
                        LinkedList<Integer> list = HomeDelegate.getQuickColorList(activity);
                        list.remove((Integer) argbColor);
                        list.addFirst(argbColor);
                        saveColors(list);

                        showMessage(SUCCESS_ADDED);
                    }
                });

                convertView.findViewById(R.id.image_view).setBackgroundTintList(ColorStateList.valueOf(argbColor));
                return convertView;
            }
        };

        gridView.setAdapter(adapter);

        // The tile tips are shown only where BrightnessTools reports quick-settings tile support.
        activity.findViewById(R.id.qs_tile_tips).setVisibility(BrightnessTools.supportQSTile() ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the format HomeDelegate writes and parses: signed decimal ints joined by commas.
     */
    private void saveColors(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
        }

        BrightnessLayer.instance(activity).getSP().edit()
                .putString(BrightnessLayer.KEY_QUICK_COLORS, sb.toString())
                .apply();
    }

    static final String SUCCESS_ADDED = "已添加到首页快捷设置";

    /**
     * Shows a dialog that stays until it is dismissed.
     */
    void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg).setPositiveButton("我知道了", null).show();
    }

    /**
     * Treats a colour whose alpha byte is zero as having no alpha and gives it alpha 0x25. Masking
     * into a long compares the value as unsigned: 0x00123456 is at most 0xFFFFFF and becomes
     * 0x25123456, while 0x80000000, negative as an int, becomes 2147483648 and is left unchanged.
     */
    private int ensureColorWithAlpha(int argb) {
        if ((argb & 0xFFFFFFFFL) <= 0xFFFFFF) {
            argb |= 0x25000000;
        }
        return argb;
    }
}
