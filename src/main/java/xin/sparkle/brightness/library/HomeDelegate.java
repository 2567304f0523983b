/*
 * Drives the brightness home screen for a host Activity, which forwards onCreate, onResume and
 * onActivityResult to it. Four seek bars set the alpha, red, green and blue fields. Each user
 * change goes through updateArgbBrightness, which pushes the combined colour and on/off state to
 * the shared BrightnessLayer and writes them to the layer's SharedPreferences. A separate bar
 * writes the system brightness once the write-settings permission is held. Quick colours are kept
 * in preferences as one comma-separated string that is parsed, reordered and rewritten here and by
 * MoreDelegate. When the layer signals a change, run() reloads the stored colour into the UI.
 */
package xin.sparkle.brightness.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Listens to all five seek bars, and is a Runnable so it can be registered with the layer as a
 * change callback in onCreate.
 */
public class HomeDelegate implements SeekBar.OnSeekBarChangeListener, Runnable {
    /**
     * Request code sent with the overlay-permission settings screen.
     */
    final static int REQUEST_CODE_DRAW_OVERLAYS = 1;

    /**
     * Request code for the more screen; onActivityResult rebuilds the quick colours only for this
     * code.
     */
    final static int REQUEST_CODE_MORE = 2;
    Activity activity;
    /**
     * Activity class launched by the more button with REQUEST_CODE_MORE.
     */
    Class<?> moreCls;

    public HomeDelegate(Activity activity, Class<?> moreCls) {
        this.activity = activity;
        this.moreCls = moreCls;
    }

    SeekBar alphaBar, redBar, greenBar, blueBar, sysBrightnessBar;
    TextView alphaTitle, redTitle, greenTitle, blueTitle, resultTv, sysBrightnessTitle;
    Button addBtn;
    ImageView preview;
    CheckBox accessibilityOverlayCb;
    GridView gridView;
    ViewGroup quickSettingBoard;
    /**
     * Current channel values, kept in step with the four bars and combined with Color.argb
     * whenever the colour is shown, stored or added.
     */
    int alpha, red, green, blue;
    Switch aSwitch;
    SharedPreferences settings;
    BrightnessLayer brightnessLayer;

    public void onCreate(Bundle savedInstanceState) {
        brightnessLayer = BrightnessLayer.instance(activity);
        settings = BrightnessLayer.instance(activity).getSP();
        // The layout must be set before any of the findViewById lookups below.
        activity.setContentView(R.layout.activity_brightness_home);

        sysBrightnessTitle = findViewById(R.id.sys_brightness_title);
        sysBrightnessBar = findViewById(R.id.sys_brightness_bar);
        redBar = findViewById(R.id.red_bar);
        redTitle = findViewById(R.id.red_title);
        blueBar = findViewById(R.id.blue_bar);
        blueTitle = findViewById(R.id.blue_title);
        greenBar = findViewById(R.id.green_bar);
        greenTitle = findViewById(R.id.green_title);
        alphaBar = findViewById(R.id.alpha_bar);
        alphaTitle = findViewById(R.id.alpha_title);
        preview = findViewById(R.id.preview);
        resultTv = findViewById(R.id.result);
        addBtn = findViewById(R.id.add_quick_setting);
        quickSettingBoard = findViewById(R.id.quick_setting_root);
        gridView = findViewById(R.id.quick_setting_items);

        // The bar is seeded from the current system value before its listener is attached, so the
        // seeding writes nothing.
        sysBrightnessTitle.setText(String.format("系统亮度：%s", BrightnessTools.getSystemBrightness(activity)));
        sysBrightnessBar.setProgress(BrightnessTools.getSystemBrightness(activity));
        sysBrightnessBar.setOnSeekBarChangeListener(this);

        // Default 0 means a first run starts with all four channels at 0; bars are filled before
        // listeners are attached, so setup stores nothing.
        int color = settings.getInt(BrightnessLayer.KEY_COLOR, 0);
        alphaBar.setProgress(alpha = Color.alpha(color));
        redBar.setProgress(red = Color.red(color));
        greenBar.setProgress(green = Color.green(color));
        blueBar.setProgress(blue = Color.blue(color));
        for (SeekBar bar : Arrays.asList(alphaBar, redBar, greenBar, blueBar)) {
            bar.setOnSeekBarChangeListener(this);
        }
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds the colour currently on the bars to the front of the quick list, moving it
                // there if it is already present.
                modifyQuickSettingColor(Color.argb(alpha, red, green, blue), true);
            }
        });

        accessibilityOverlayCb = findViewById(R.id.accessibility_overlay);
        // Checked only when the user stored the wish and the accessibility service is running now,
        // so a stopped service shows the box unchecked even if the preference is true.
        accessibilityOverlayCb.setChecked(brightnessLayer.userWishAccessibilityOverlay() && BrightnessAccessibilityService.isAccessibilityServiceRunning());

        accessibilityOverlayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning this on without the running service shows a prompt and unchecks the box.
                // That setChecked(false) does not re-enter this listener (CompoundButton skips
                // nested calls), so nothing is stored.
                if (isChecked && BrightnessTools.supportAccessibilityOverlay() && !BrightnessAccessibilityService.isAccessibilityServiceRunning()) {
                    showDialog("该功能需要开启辅助服务！", new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            activity.startActivity(intent);
                        }
                    });
                    accessibilityOverlayCb.setChecked(false);
                } else {
                    settings.edit().putBoolean(BrightnessLayer.KEY_ACCESSIBILITY_OVERLAY, isChecked).apply();

                    // Only a layer that is already showing is re-applied through the two-argument
                    // setEnable; a hidden layer stays hidden.
                    if (brightnessLayer.isShowing()) {
                        brightnessLayer.setEnable(true, true);
                    }
                }
            }
        });
        // Hidden entirely where BrightnessTools reports no support.
        accessibilityOverlayCb.setVisibility(BrightnessTools.supportAccessibilityOverlay() ? View.VISIBLE : View.GONE);

        aSwitch = findViewById(R.id.switch_btn);
        aSwitch.setOnCheckedChangeListener(switchListener);

        // Builds the quick-colour grid from storage; an empty list hides the board.
        updateQuickSettings(getQuickColorList(activity));

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, moreCls), REQUEST_CODE_MORE);
            }
        });

        // Registers this Runnable with the layer so that run() reloads the stored colour when the
        // layer signals a change.
        brightnessLayer.registerLayerChanged(this);
    }

    /**
     * The negative button only shows a toast; the positive one runs the given action, which in
     * each caller here opens a settings screen (the overlay one only from Android M).
     */
    private void showDialog(String msg, final Runnable runnable) {
        new AlertDialog.Builder(activity).setMessage(msg).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(activity, "取消", Toast.LENGTH_SHORT).show();
            }
        }).setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                runnable.run();
            }
        }).show();
    }

    /**
     * Generic lookup against the host Activity, so the view fields can be assigned without casts.
     */
    public <T extends View> T findViewById(int id) {
        return activity.findViewById(id);
    }

    /**
     * Turning the switch on while overlay permission is missing prompts and reverts the switch.
     * The revert does not re-enter this listener (CompoundButton skips nested calls), so
     * nothing is stored and the layer stays as it was.
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Permission is only checked when switching on; switching off always takes the else
            // branch and is stored.
            if (BrightnessTools.isNeedDrawOverlaysPermission(activity) && isChecked) {
                // showDialog, open overlays permission
                showDialog("该功能需要开启悬浮窗权限！", new Runnable() {
                    @Override
                    public void run() {
                        // ACTION_MANAGE_OVERLAY_PERMISSION exists only from API 23, so on older
                        // versions the positive button does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, REQUEST_CODE_DRAW_OVERLAYS);
                        }
                    }
                });
                aSwitch.setChecked(false);
            } else {
                // KEY_SWITCH must be written before updateArgbBrightness, because that method
                // recomputes the switch state from this preference. The result then matches
                // isChecked, so its setChecked does not fire this listener again.
                settings.edit().putBoolean(BrightnessLayer.KEY_SWITCH, isChecked).apply();
                brightnessLayer.setEnable(isChecked);
                updateArgbBrightness();

                // Passes this delegate to the layer's change broadcast after the new state is
                // applied.
                brightnessLayer.doBroadcastChanges(HomeDelegate.this);
            }
        }
    };

    public void onResume() {
        // Re-reads permission and the stored switch on every return to the screen. For example, if
        // overlay permission was withdrawn while KEY_SWITCH is true, enable becomes false and both
        // the switch and the layer are turned off.
        updateArgbBrightness();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The more screen writes KEY_QUICK_COLORS directly, so the grid is rebuilt from storage on
        // return.
        if (requestCode == REQUEST_CODE_MORE) {
            updateQuickSettings(getQuickColorList(activity));
        }
    }

    /**
     * Rewrites the quick list with argb moved to the front (add) or removed (not add). The Integer
     * cast makes remove match by value, not by index. Example: stored [A, B, C] with argb B gives
     * [B, A, C] when adding and [A, C] when removing, and a new colour D gives [D, A, B, C]. Only
     * the first equal entry is removed.
     */
    private void modifyQuickSettingColor(int argb, boolean add) {
        LinkedList<Integer> quickColorList = getQuickColorList(activity);
        quickColorList.remove((Integer) argb);
        if (add) {
            quickColorList.addFirst(argb);
        }

        // Stored as signed decimal ints joined by commas. A colour with alpha 0x80 or more is
        // negative and is written with a minus sign, which getQuickColorList parses back with
        // Integer.parseInt.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < quickColorList.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(quickColorList.get(i));
        }
        settings.edit().putString(BrightnessLayer.KEY_QUICK_COLORS, sb.toString()).apply();
        updateQuickSettings(quickColorList);
    }

    /**
     * Either prompts for the write-settings permission or updates the title and writes the value.
     * While dragging, onProgressChanged only calls this once permission is held, so the prompt
     * comes from onStopTrackingTouch.
     */
    private void updateSystemBrightness(int brightness) {
        if (BrightnessTools.isNeedSystemSettingPermission(activity)) {
            // 设置AlertDialog提示用户去打开“修改系统设置”页面
            showDialog("该功能需要‘修改系统设置权限’", new Runnable() {
                @Override
                public void run() {
                    // 利用Intent打开设置里面的指定的《修改系统设置》，参数为action
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    // 可能从服务的Context启动，需要NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Context context = BrightnessAccessibilityService.isAccessibilityServiceRunning() ?
                            BrightnessAccessibilityService.instance : activity;
                    context.startActivity(intent);
                }
            });
        } else {
            sysBrightnessTitle.setText(String.format("系统亮度：%s", brightness));
            BrightnessTools.setSystemBrightness(activity, brightness);
        }
    }

    /**
     * Shared by the bar, switch, quick-colour, resume and layer-change paths. It refreshes the
     * labels, hex text and preview, sets the switch, applies colour and state to the layer, and
     * stores the colour. The layer is enabled only when overlay permission is not needed and
     * KEY_SWITCH is true.
     */
    private void updateArgbBrightness() {
        int argb = Color.argb(alpha, red, green, blue);
        updateTitles();
        resultTv.setText(String.format("#%s", Integer.toHexString(argb)));
        preview.setBackgroundTintList(ColorStateList.valueOf(argb));

        boolean enable = !BrightnessTools.isNeedDrawOverlaysPermission(activity) &&
                settings.getBoolean(BrightnessLayer.KEY_SWITCH, false);
        // If this changes the switch, switchListener runs and stores the new state; run() detaches
        // the listener around this call to avoid that.
        aSwitch.setChecked(enable);

        brightnessLayer.setEnable(enable);
        brightnessLayer.setLayerColor(argb);
        settings.edit().putInt(BrightnessLayer.KEY_COLOR, argb).apply();
    }

    private void updateTitles() {
        alphaTitle.setText(String.format("透明值： %s", alpha));
        redTitle.setText(String.format("红色： %s", red));
        blueTitle.setText(String.format("蓝色： %s", blue));
        greenTitle.setText(String.format("绿色： %s", green));
    }

    /**
     * A null or empty list hides the board and keeps whatever adapter was set before; otherwise a
     * new adapter is built on each call from the given list.
     */
    private void updateQuickSettings(List<Integer> quickColors) {
        if (quickColors == null || quickColors.size() == 0) {
            quickSettingBoard.setVisibility(View.GONE);
            return;
        }

        final List<Map<String, Integer>> data = getAdapterMap(quickColors);

        String[] from = new String[]{"bg"};
        int[] to = new int[]{R.id.image_view};

        // getView is overridden so that each call tints the swatch with its colour and attaches
        // the click handlers.
        SimpleAdapter adapter = new SimpleAdapter(activity, data, R.layout.layout_brightness_quick_item, from, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.layout_brightness_quick_item, parent, false);
                }

                // Listeners are set on every call, so a recycled convertView always acts on the
                // colour at its current position.
                final int argbColor = data.get(position).get("bg");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 应用快速设置中的颜色
                        alphaBar.setProgress(alpha = Color.alpha(argbColor));
                        redBar.setProgress(red = Color.red(argbColor));
                        greenBar.setProgress(green = Color.green(argbColor));
                        blueBar.setProgress(blue = Color.blue(argbColor));

                        // The setProgress calls above report fromUser false, so the colour is
                        // applied here explicitly; the tapped colour then moves to the front and
                        // the grid is rebuilt.
                        updateArgbBrightness();

                        modifyQuickSettingColor(argbColor, true);
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press asks for confirmation before removing the colour from
                        // storage and grid; returning true consumes the press so the click handler
                        // does not also fire.
                        new AlertDialog.Builder(activity).setTitle("移除该颜色？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        modifyQuickSettingColor(argbColor, false);
                                    }
                                }).show();
                        return true;
                    }
                });

                convertView.findViewById(R.id.image_view).setBackgroundTintList(ColorStateList.valueOf(argbColor));
                return convertView;
            }
        };

        gridView.setAdapter(adapter);

        quickSettingBoard.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps each colour in a one-entry map under "bg", the key both adapters read back in getView;
     * order and duplicates are kept.
     */
    static List<Map<String, Integer>> getAdapterMap(List<Integer> quickColors) {
        final List<Map<String, Integer>> data = new ArrayList<>();
        for (Integer color : quickColors) {
            Map<String, Integer> item = new HashMap<>();
            item.put("bg", color);
            data.add(item);
        }
        return data;
    }

    /**
     * Parses the stored comma string. An unset or empty value gives an empty list, and an entry
     * that fails to parse is skipped, e.g. "1,x,-2" gives [1, -2]. A new list is returned on each
     * call, so callers may modify it.
     */
    static LinkedList<Integer> getQuickColorList(Activity activity) {
        SharedPreferences settings = BrightnessLayer.instance(activity).getSP();
        String quickColors = settings.getString(BrightnessLayer.KEY_QUICK_COLORS, "");
        if (TextUtils.isEmpty(quickColors)) {
            return new LinkedList<>();
        } else {
            LinkedList<Integer> list = new LinkedList<>();
            for (String colorStr : quickColors.split(",")) {
                try {
                    list.add(Integer.parseInt(colorStr));
                } catch (Exception ignore) {
                }
            }
            return list;
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from onCreate, run() and quick-colour taps arrive with
        // fromUser false and are ignored, so they cannot loop back into storage.
        if (!fromUser) {
            return;
        }

        int id = seekBar.getId();
        if (id == R.id.sys_brightness_bar) {
            if (!BrightnessTools.isNeedSystemSettingPermission(activity)) {
                // 只有获取到修改系统权限才去修改系统亮度
                updateSystemBrightness(progress);
            }
            // The system bar never touches the overlay colour, so it returns before
            // updateArgbBrightness.
            return;
        } else if (id == R.id.alpha_bar) {
            // Example: dragging the alpha bar to 128 sets alpha to 128, and updateArgbBrightness
            // then applies Color.argb(128, red, green, blue).
            alpha = progress;
        } else if (id == R.id.red_bar) {
            red = progress;
        } else if (id == R.id.green_bar) {
            green = progress;
        } else if (id == R.id.blue_bar) {
            blue = progress;
        }

        updateArgbBrightness();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the system bar always calls updateSystemBrightness, so without permission the
        // prompt appears once per drag rather than on every step.
        if (seekBar == sysBrightnessBar) {
            updateSystemBrightness(seekBar.getProgress());
        }
    }

    @Override
    public void run() {
        // Detached so that setChecked inside updateArgbBrightness cannot store KEY_SWITCH or
        // broadcast again while reacting to a change; it is reattached at the end.
        aSwitch.setOnCheckedChangeListener(null);
        // Another component may have stored a new colour, so it is read back before being applied.
        int color = settings.getInt(BrightnessLayer.KEY_COLOR, 0);
        alphaBar.setProgress(alpha = Color.alpha(color));
        redBar.setProgress(red = Color.red(color));
        greenBar.setProgress(green = Color.green(color));
        blueBar.setProgress(blue = Color.blue(color));
        updateArgbBrightness();
        aSwitch.setOnCheckedChangeListener(switchListener);
    }
}
