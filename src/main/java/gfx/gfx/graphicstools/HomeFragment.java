package gfx.gfx.graphicstools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the user pick a build and graphics options. On accept it rewrites that build's config file
 * under external storage; the next press launches the matching package.
 */
public class HomeFragment extends Fragment {

    public AppCompatButton acceptButton;
    public Spinner graphicsSpinner;
    private Spinner fpsSpinner;
    public Spinner msaaSpinner;
    public Spinner bloomSpinner;
    public Spinner resolutionSpinner;
    public Spinner shadowsSpinner;
    public Spinner presetsSpinner;
    public Spinner stylesSpinner;
    public Spinner controlsSpinner;
    public Spinner gpuSpinner;
    public RadioButton googlePlayButton;
    public RadioButton chinaButton;
    public RadioButton krButton;
    public RadioButton vnButton;
    public RadioButton liteButton;
    public RadioButton betaButton;
    public Boolean accepted;
    private Boolean controlsEnabled;
    /**
     * 0 before the first accepted press and 1 after it; the following press launches instead of
     * writing.
     */
    public int launched = 0;
    // Set when replaceConfigValue fails during an accepted press; that press then stays an accept.
    private boolean configFailed;
    /**
     * buildType picks the branches in every apply method: 1 googlePlay, 2 china, 3 kr, 4 vn, 5
     * lite and 6 beta, as set by the click listeners. It starts at 1, but nothing is applied until
     * a button is clicked.
     */
    public int buildType = 1;
    public String configFileSuffix;
    public String backupFileSuffix;
    public String fallbackFileSuffix;
    private SharedPreferences preferences;

    @Override
    public View  onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All setup steps share this try. A failure leaves the later listeners unattached and is
        // only printed.
        try {
            preferences = getActivity().getSharedPreferences(Setting.decodeString(15), Context.MODE_PRIVATE);
            acceptButton = view.findViewById(R.id.accept);
            // The accept button stays disabled while the views are looked up. It is enabled just
            // before its listener is attached.
            acceptButton.setEnabled(false);
            graphicsSpinner = view.findViewById(R.id.spinnerGraphics);
            fpsSpinner = view.findViewById(R.id.spinnerFps);
            msaaSpinner = view.findViewById(R.id.spinnerMSAA);
            bloomSpinner = view.findViewById(R.id.spinnerBl);
            resolutionSpinner = view.findViewById(R.id.spinnerRe);
            shadowsSpinner = view.findViewById(R.id.spinnerShadows);
            presetsSpinner = view.findViewById(R.id.spinnerPresets);
            stylesSpinner = view.findViewById(R.id.spinnerStyles);
            controlsSpinner = view.findViewById(R.id.spinnerControls);
            gpuSpinner = view.findViewById(R.id.spinnerGPU);
            googlePlayButton = view.findViewById(R.id.google_play);
            chinaButton = view.findViewById(R.id.china);
            krButton = view.findViewById(R.id.kr);
            vnButton = view.findViewById(R.id.vn);
            liteButton = view.findViewById(R.id.lite);
            betaButton = view.findViewById(R.id.beta);
            // Nothing counts as accepted until a build radio button is clicked.
            accepted = false;
            controlsEnabled = false;
            onSelectionChanged();
            acceptButton.setEnabled(true);
            acceptButton.setOnClickListener(new AcceptClickListener());
            presetsSpinner.setOnItemSelectedListener(new PresetItemSelectedListener());
            googlePlayButton.setOnClickListener(new GooglePlayClickListener());
            chinaButton.setOnClickListener(new ChinaClickListener());
            krButton.setOnClickListener(new KrClickListener());
            vnButton.setOnClickListener(new VnClickListener());
            liteButton.setOnClickListener(new LiteClickListener());
            betaButton.setOnClickListener(new BetaClickListener());
            extractAssetToGameDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onFailure(int code, Throwable throwable) {
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Positions are restored only when the marker key exists. Each missing entry falls back to
        // position 0.
        if (preferences.contains(Setting.decodeString(219)) == true) {
            graphicsSpinner.setSelection(preferences.getInt(Setting.decodeString(220), 0));
            presetsSpinner.setSelection(preferences.getInt(Setting.decodeString(221), 0));
            fpsSpinner.setSelection(preferences.getInt(Setting.decodeString(222), 0));
            msaaSpinner.setSelection(preferences.getInt(Setting.decodeString(223), 0));
            bloomSpinner.setSelection(preferences.getInt(Setting.decodeString(224), 0));
            resolutionSpinner.setSelection(preferences.getInt(Setting.decodeString(225), 0));
            shadowsSpinner.setSelection(preferences.getInt(Setting.decodeString(226), 0));
            stylesSpinner.setSelection(preferences.getInt(Setting.decodeString(227), 0));
            controlsSpinner.setSelection(preferences.getInt(Setting.decodeString(228), 0));
            gpuSpinner.setSelection(preferences.getInt(Setting.decodeString(229), 0));
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Every spinner position is saved on each pause so onResume can restore it. apply() writes
        // to disk asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Setting.decodeString(209), graphicsSpinner.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(210), presetsSpinner.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(211), fpsSpinner.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(212), msaaSpinner.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(213), bloomSpinner.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(214), resolutionSpinner.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(215), stylesSpinner.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(216), shadowsSpinner.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(217), controlsSpinner.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(218), gpuSpinner.getSelectedItemPosition());
        editor.apply();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    public void onSelectionChanged() {
    }
    @SuppressLint("RestrictedApi")
    public void updateAcceptButtonBackground() {
        // After the first accepted press the button switches to the R.drawable.button background.
        // The RestrictedApi lint is suppressed for this call.
        acceptButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
    }
    public void writeBuildEntry(String prop) {
        try {
            FileInputStream st = new FileInputStream(getConfigFilePath());
            int size = st.available();
            byte[] buffer = new byte[size];
            st.read(buffer);
            st.close();
            String text = new String(buffer);
            if (text.contains(Setting.decodeString(203)) == true) {
                // The text from the marker to the end of the file is kept, with prop and a
                // separator put in front of it. Everything before the marker is dropped.
                String str = text.substring(text.indexOf(Setting.decodeString(204)));
                str.trim();
                FileOutputStream fos = new FileOutputStream(getConfigFilePath());
                fos.write((prop + Setting.decodeString(205) + str).getBytes());
                fos.close();
            }else{
                text.trim();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    public void writeConfigEntry(String prop) {
        try {
            FileInputStream st = new FileInputStream(getConfigFilePath());
            int size = st.available();
            byte[] buffer = new byte[size];
            st.read(buffer);
            st.close();
            String text = new String(buffer);
            if (text.contains(Setting.decodeString(199)) == true) {
                // Only the text from the first marker up to the second is kept, and prop plus a
                // separator is put in front of it; everything before and after is dropped. If
                // either marker is missing, indexOf gives -1 and substring throws into the catch
                // before the file is opened for writing.
                String str = text.substring(text.indexOf(Setting.decodeString(200)), text.indexOf(Setting.decodeString(201)));
                str.trim();
                FileOutputStream fos = new FileOutputStream(getConfigFilePath());
                fos.write((prop + Setting.decodeString(202) + str).getBytes());
                fos.close();
            }else{
                text.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs whether or not the block above rewrote the file. It reads the file again, so
        // it works on the text this method just wrote.
        writeBuildEntry(prop);
    }
    public void updateControlsFlag() {
        // Only positions 0 and 1 change the flag; any other position keeps the previous value.
        switch (controlsSpinner.getSelectedItemPosition()) {
            case 0:
                controlsEnabled = false;
                break;
            case 1:
                controlsEnabled = true;
        }
    }
    /**
     * Writes the entry for the selected preset through writeConfigEntry.
     */
    private void applyPresetSettings() {
        String preset;
        switch (presetsSpinner.getSelectedItemPosition()) {
            case 0:
                // Presets 0 and 1 reset the shadows spinner first. applyShadowSettings runs after
                // this method on accept, so position 0 there leaves the shadow keys untouched.
                shadowsSpinner.setSelection(0);
                if (buildType == 1||buildType == 3||buildType == 4) {
                    // buildType 1, 3 and 4 take the entry from Setting; 6 and the remaining types
                    // read it from resources.
                    preset = Setting.decodeString(20);
                }else if (buildType == 6) {
                    preset = getResources().getString(R.string.preset_beta_0);
                }else{
                    preset = getResources().getString(R.string.preset_china_0);
                }
                writeConfigEntry(preset);
                break;
            case 1:
                shadowsSpinner.setSelection(0);
                if (buildType == 1||buildType == 3||buildType == 4) {
                    preset = Setting.decodeString(21);
                }else if (buildType == 6) {
                    preset = getResources().getString(R.string.preset_beta_1);
                }else{
                    preset = getResources().getString(R.string.preset_china_1);
                }
                writeConfigEntry(preset);
                break;
            case 2:
                if (buildType == 1||buildType == 3||buildType == 4) {
                    preset = Setting.decodeString(22);
                }else if (buildType == 6) {
                    preset = getResources().getString(R.string.preset_beta_2);
                }else{
                    preset = getResources().getString(R.string.preset_china_2);
                }
                writeConfigEntry(preset);
                break;
            case 3:
                if (buildType == 1||buildType == 3||buildType == 4) {
                    preset = Setting.decodeString(23);
                }else if (buildType == 6) {
                    preset = getResources().getString(R.string.preset_beta_3);
                }else{
                    preset = getResources().getString(R.string.preset_china_3);
                }
                writeConfigEntry(preset);
                break;
            case 4:
                if (buildType == 1||buildType == 3||buildType == 4) {
                    preset = Setting.decodeString(24);
                }else if (buildType == 6) {
                    preset = getResources().getString(R.string.preset_beta_4);
                }else{
                    preset = getResources().getString(R.string.preset_china_4);
                }
                writeConfigEntry(preset);
                break;
            case 5:
                if (buildType == 1||buildType == 3||buildType == 4) {
                    preset = Setting.decodeString(25);
                }else if (buildType == 6) {
                    preset = getResources().getString(R.string.preset_beta_5);
                }else{
                    preset = getResources().getString(R.string.preset_china_5);
                }
                writeConfigEntry(preset);
                break;
            // Outside buildType 1, 3 and 4, presets 5 and 6 write the same entry.
            case 6:
                if (buildType == 1||buildType == 3||buildType == 4) {
                    preset = Setting.decodeString(26);
                }else if (buildType == 6) {
                    preset = getResources().getString(R.string.preset_beta_5);
                }else{
                    preset = getResources().getString(R.string.preset_china_5);
                }
                writeConfigEntry(preset);
                break;
        }
    }
    public void applyGraphicsSettings() {
        String setting = Setting.decodeString(54);
        int valueIndex = 0;
        // Position p maps to string index 55 + p, from 0x37 for 0 up to 0x3c for 5. Any other
        // position, including -1 when nothing is selected, returns without editing.
        switch (graphicsSpinner.getSelectedItemPosition()) {
            case 0:
                valueIndex = 0x37;
                break;
            case 1:
                valueIndex = 0x38;
                break;
            case 2:
                valueIndex = 0x39;
                break;
            case 3:
                valueIndex = 0x3a;
                break;
            case 4:
                valueIndex = 0x3b;
                break;
            case 5:
                valueIndex = 0x3c;
                break;
            default:
                return;
        }
        replaceConfigValue(setting, Setting.decodeString(valueIndex));
    }
    public void applyShadowSettings() {
        String firstKey = Setting.decodeString(27);
        String secondKey = Setting.decodeString(28);
        String thirdKey = Setting.decodeString(29);
        String fourthKey = Setting.decodeString(30);
        String fifthKey = Setting.decodeString(31);
        String sixthKey = Setting.decodeString(32);
        String seventhKey = Setting.decodeString(33);
        // Position 0 leaves the shadow keys as they are. Position 1 writes five keys, plus two
        // more only for buildType 2.
        switch (shadowsSpinner.getSelectedItemPosition()) {
            case 0:
                break;
            case 1:
                replaceConfigValue(firstKey, Setting.decodeString(34));
                replaceConfigValue(secondKey, Setting.decodeString(35));
                replaceConfigValue(thirdKey, Setting.decodeString(36));
                replaceConfigValue(fourthKey, Setting.decodeString(37));
                replaceConfigValue(fifthKey, Setting.decodeString(38));
                if (buildType == 2) {
                    replaceConfigValue(sixthKey, Setting.decodeString(39));
                    replaceConfigValue(seventhKey, Setting.decodeString(40));
                }
                break;
        }
    }
    public void applyStylesSettings() {
        String setting = Setting.decodeString(61);
        int valueIndex = 0;
        // Position p maps to index 62 + p for p from 0 to 4. Other positions leave the file
        // unchanged.
        switch (stylesSpinner.getSelectedItemPosition()) {
            case 0:
                valueIndex = 0x3e;
                break;
            case 1:
                valueIndex = 0x3f;
                break;
            case 2:
                valueIndex = 0x40;
                break;
            case 3:
                valueIndex = 0x41;
                break;
            case 4:
                valueIndex = 0x42;
                break;
            default:
                return;
        }
        replaceConfigValue(setting, Setting.decodeString(valueIndex));
    }
    public void applyBloomSettings() {
        String setting = Setting.decodeString(67);
        int valueIndex = 0;
        // Position p maps to index 68 + p for p from 0 to 3.
        switch (bloomSpinner.getSelectedItemPosition()) {
            case 0:
                valueIndex = 0x44;
                break;
            case 1:
                valueIndex = 0x45;
                break;
            case 2:
                valueIndex = 0x46;
                break;
            case 3:
                valueIndex = 0x47;
                break;
            default:
                return;
        }
        replaceConfigValue(setting, Setting.decodeString(valueIndex));
    }
    public void applyResolutionSettings() {
        String setting = Setting.decodeString(88);
        int valueIndex = 0;
        // Position p maps to index 89 + p for p from 0 to 2.
        switch (resolutionSpinner.getSelectedItemPosition()) {
            case 0:
                valueIndex = 0x59;
                break;
            case 1:
                valueIndex = 0x5a;
                break;
            case 2:
                valueIndex = 0x5b;
                break;
            default:
                return;
        }
        replaceConfigValue(setting, Setting.decodeString(valueIndex));
    }
    public void applyMsaaSettings() {
        String firstKey = Setting.decodeString(92);
        String secondKey = Setting.decodeString(93);
        String thirdKey = Setting.decodeString(94);
        String fourthKey = Setting.decodeString(95);
        int valueIndex = 0;
        // Position p writes 96+4p, 97+4p and 98+4p to the first three keys and 99+4p to the
        // fourth. For example, p = 1 gives 100, 101, 102 and 103 (0x67). Other positions return
        // without editing.
        switch (msaaSpinner.getSelectedItemPosition()) {
            case 0:
                replaceConfigValue(firstKey, Setting.decodeString(96));
                replaceConfigValue(secondKey, Setting.decodeString(97));
                replaceConfigValue(thirdKey, Setting.decodeString(98));
                valueIndex = 0x63;
                break;
            case 1:
                replaceConfigValue(firstKey, Setting.decodeString(100));
                replaceConfigValue(secondKey, Setting.decodeString(101));
                replaceConfigValue(thirdKey, Setting.decodeString(102));
                valueIndex = 0x67;
                break;
            case 2:
                replaceConfigValue(firstKey, Setting.decodeString(104));
                replaceConfigValue(secondKey, Setting.decodeString(105));
                replaceConfigValue(thirdKey, Setting.decodeString(106));
                valueIndex = 0x6b;
                break;
            default:
                return;
        }
        replaceConfigValue(fourthKey, Setting.decodeString(valueIndex));
    }
    private void applyFpsSettings() {
        String firstKey = Setting.decodeString(124);
        String secondKey = Setting.decodeString(125);
        String thirdKey = Setting.decodeString(126);
        String fourthKey = Setting.decodeString(127);
        String fifthKey = Setting.decodeString(128);
        // Stays 0 when no asset has to be copied afterwards
        int string_id = 0;
        // Position 0 and any unlisted position write nothing. Each position and build type has its
        // own block of indices. For example, position 1 on buildType 1, 3 or 4 writes 129 to 133
        // and copies asset 134, while buildType 6 uses 135 to 139 with asset 140. Each position
        // spans 23 indices, so position 2 starts at 152 and position 3 at 175.
        switch (fpsSpinner.getSelectedItemPosition()) {
            case 1:
                if (buildType == 1||buildType == 3||buildType == 4) {
                    replaceConfigValue(fifthKey, Setting.decodeString(129));
                    replaceConfigValue(firstKey, Setting.decodeString(130));
                    replaceConfigValue(secondKey, Setting.decodeString(131));
                    replaceConfigValue(thirdKey, Setting.decodeString(132));
                    replaceConfigValue(fourthKey, Setting.decodeString(133));
                    // With controls enabled, this break leaves the switch early, so string_id
                    // stays 0 and no asset is copied.
                    if (controlsEnabled == true) {
                        break;
                    }
                    string_id = 0x86;
                }else if (buildType == 6) {
                    replaceConfigValue(fifthKey, Setting.decodeString(135));
                    replaceConfigValue(firstKey, Setting.decodeString(136));
                    replaceConfigValue(secondKey, Setting.decodeString(137));
                    replaceConfigValue(thirdKey, Setting.decodeString(138));
                    replaceConfigValue(fourthKey, Setting.decodeString(139));
                    if (controlsEnabled == true) {
                        break;
                    }
                    string_id = 0x8c;
                }else if (buildType == 2) {
                    replaceConfigValue(fifthKey, Setting.decodeString(141));
                    replaceConfigValue(firstKey, Setting.decodeString(142));
                    replaceConfigValue(secondKey, Setting.decodeString(143));
                    replaceConfigValue(thirdKey, Setting.decodeString(144));
                    replaceConfigValue(fourthKey, Setting.decodeString(145));
                    if (controlsEnabled == true) {
                        break;
                    }
                    string_id = 0x92;
                }else if (buildType == 5) {
                    replaceConfigValue(fifthKey, Setting.decodeString(147));
                    replaceConfigValue(firstKey, Setting.decodeString(148));
                    replaceConfigValue(secondKey, Setting.decodeString(149));
                    replaceConfigValue(thirdKey, Setting.decodeString(150));
                    replaceConfigValue(fourthKey, Setting.decodeString(0x97));
                }
                break;
            case 2:
                if (buildType == 1||buildType == 3||buildType == 4) {
                    replaceConfigValue(fifthKey, Setting.decodeString(152));
                    replaceConfigValue(firstKey, Setting.decodeString(153));
                    replaceConfigValue(secondKey, Setting.decodeString(154));
                    replaceConfigValue(thirdKey, Setting.decodeString(155));
                    replaceConfigValue(fourthKey, Setting.decodeString(156));
                    if (controlsEnabled == true) {
                        break;
                    }
                    string_id = 0x9d;
                }else if (buildType == 6) {
                    replaceConfigValue(fifthKey, Setting.decodeString(158));
                    replaceConfigValue(firstKey, Setting.decodeString(159));
                    replaceConfigValue(secondKey, Setting.decodeString(160));
                    replaceConfigValue(thirdKey, Setting.decodeString(161));
                    replaceConfigValue(fourthKey, Setting.decodeString(162));
                    if (controlsEnabled == true) {
                        break;
                    }
                    string_id = 0xa3;
                }else if (buildType == 2) {
                    replaceConfigValue(fifthKey, Setting.decodeString(164));
                    replaceConfigValue(firstKey, Setting.decodeString(165));
                    replaceConfigValue(secondKey, Setting.decodeString(166));
                    replaceConfigValue(thirdKey, Setting.decodeString(167));
                    replaceConfigValue(fourthKey, Setting.decodeString(168));
                    if (controlsEnabled == true) {
                        break;
                    }
                    string_id = 0xa9;
                }else if (buildType == 5) {
                    replaceConfigValue(fifthKey, Setting.decodeString(170));
                    replaceConfigValue(firstKey, Setting.decodeString(171));
                    replaceConfigValue(secondKey, Setting.decodeString(172));
                    replaceConfigValue(thirdKey, Setting.decodeString(173));
                    replaceConfigValue(fourthKey, Setting.decodeString(0xae));
                }
                break;
            case 3:
                if (buildType == 1||buildType == 3||buildType == 4) {
                    replaceConfigValue(fifthKey, Setting.decodeString(175));
                    replaceConfigValue(firstKey, Setting.decodeString(176));
                    replaceConfigValue(secondKey, Setting.decodeString(177));
                    replaceConfigValue(thirdKey, Setting.decodeString(178));
                    replaceConfigValue(fourthKey, Setting.decodeString(179));
                    if (controlsEnabled == true) {
                        break;
                    }
                    string_id = 0xb4;
                }else if (buildType == 6) {
                    replaceConfigValue(fifthKey, Setting.decodeString(181));
                    replaceConfigValue(firstKey, Setting.decodeString(182));
                    replaceConfigValue(secondKey, Setting.decodeString(183));
                    replaceConfigValue(thirdKey, Setting.decodeString(184));
                    replaceConfigValue(fourthKey, Setting.decodeString(185));
                    if (controlsEnabled == true) {
                        break;
                    }
                    string_id = 0xba;
                }else if (buildType == 2) {
                    replaceConfigValue(fifthKey, Setting.decodeString(187));
                    replaceConfigValue(firstKey, Setting.decodeString(188));
                    replaceConfigValue(secondKey, Setting.decodeString(189));
                    replaceConfigValue(thirdKey, Setting.decodeString(190));
                    replaceConfigValue(fourthKey, Setting.decodeString(191));
                    if (controlsEnabled == true) {
                        break;
                    }
                    string_id = 0xc0;
                }else if (buildType == 5) {
                    replaceConfigValue(fifthKey, Setting.decodeString(193));
                    replaceConfigValue(firstKey, Setting.decodeString(194));
                    replaceConfigValue(secondKey, Setting.decodeString(195));
                    replaceConfigValue(thirdKey, Setting.decodeString(196));
                    replaceConfigValue(fourthKey, Setting.decodeString(0xc5));
                }
                break;
        }
        if (string_id != 0) {
            extractNamedAsset(Setting.decodeString(string_id));
        }
    }
    /**
     * Copies the named asset over the backup file in 1024-byte chunks. Opening the output
     * truncates any existing file first.
     */
    public void extractNamedAsset(String assetName) {
        try {
            AssetManager assets = getActivity().getAssets();
            FileOutputStream fos = new FileOutputStream(getBackupFilePath());
            InputStream stream = assets.open(assetName);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = stream.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.flush();
            stream.close();
            fos.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the asset at index 0xc6 over the fallback file. It runs once during view setup and
     * again after every accepted press.
     */
    public void extractAssetToGameDir() {
        try {
            AssetManager assets = getActivity().getAssets();
            FileOutputStream fos = new FileOutputStream(getFallbackFilePath());
            InputStream stream = assets.open(Setting.decodeString(0xc6));
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = stream.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.flush();
            stream.close();
            fos.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    // Rewrites the value after the key, up to the last separator within the next 80 characters
    public void replaceConfigValue(String key, String value) {
        try {
            FileInputStream st = new FileInputStream(getConfigFilePath());
            // The whole file is read with a single read call into a buffer sized by available().
            // It is decoded with the platform default charset.
            int size = st.available();
            byte[] buffer = new byte[size];
            st.read(buffer);
            st.close();
            String text = new String(buffer);
            // Keys only match when the prefix from index 0xce stands directly in front of them.
            String search = Setting.decodeString(0xce) + key;
            if (text.contains(search) == true) {
                // Only the first occurrence of the prefixed key is edited. A key that is not in
                // the file is skipped without any message.
                int first_index = text.indexOf(search);
                int last_index = first_index;
                // The window is a fixed 80 (0x50) characters from the start of the key. If fewer
                // than 80 characters follow the key, substring throws and the catch reports it. The
                // file is then left as it was, because the output stream is only opened further
                // down.
                String cutStr = text.substring(first_index, (first_index + 0x50));
                // lastIndexOf is relative to the window, so first_index is added to it. For
                // example, with the key at 500 and the last separator at window offset 30,
                // last_index is 530 and post starts there. With no separator in the window this
                // gives first_index - 1, the next substring throws, and the file is again left
                // untouched.
                last_index += cutStr.lastIndexOf(Setting.decodeString(0xcf));
                String str = text.substring(first_index, last_index);
                String pre = text.substring(0, last_index);
                String post = text.substring(last_index);
                // replace acts on every occurrence of str inside pre, not only the one at
                // first_index. The separator from index 0xd0 is appended after the new value, and
                // post keeps the text from last_index onwards.
                pre = pre.replace(str, search + value + Setting.decodeString(0xd0));
                // Opening the FileOutputStream truncates the file, so the whole rebuilt text has
                // to be written in one go after the read.
                FileOutputStream fos = new FileOutputStream(getConfigFilePath());
                fos.write((pre + post).getBytes());
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            configFailed = true;
        }
    }
    /**
     * Selects buildType 5. Only this button ends up checked, and the three path suffixes are
     * switched. Every spinner except fps, bloom and resolution is disabled.
     */
    class LiteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            googlePlayButton.setChecked(false);
            chinaButton.setChecked(false);
            krButton.setChecked(false);
            vnButton.setChecked(false);
            liteButton.setChecked(true);
            betaButton.setChecked(false);
            configFileSuffix = Setting.decodeString(0x10b);
            backupFileSuffix = Setting.decodeString(0x10c);
            fallbackFileSuffix = Setting.decodeString(0x10d);
            buildType = 5;
            presetsSpinner.setEnabled(false);
            presetsSpinner.setClickable(false);
            graphicsSpinner.setEnabled(false);
            graphicsSpinner.setClickable(false);
            stylesSpinner.setEnabled(false);
            stylesSpinner.setClickable(false);
            msaaSpinner.setEnabled(false);
            msaaSpinner.setClickable(false);
            shadowsSpinner.setEnabled(false);
            shadowsSpinner.setClickable(false);
            controlsSpinner.setEnabled(false);
            controlsSpinner.setClickable(false);
            gpuSpinner.setEnabled(false);
            gpuSpinner.setClickable(false);
            accepted = true;
            onSelectionChanged();
        }
    }
    /**
     * Selects buildType 6 with its own suffixes. It checks only this button and re-enables every
     * spinner that LiteClickListener disables.
     */
    class BetaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            googlePlayButton.setChecked(false);
            chinaButton.setChecked(false);
            krButton.setChecked(false);
            vnButton.setChecked(false);
            liteButton.setChecked(false);
            betaButton.setChecked(true);
            configFileSuffix = Setting.decodeString(0xff);
            backupFileSuffix = Setting.decodeString(0x100);
            fallbackFileSuffix = Setting.decodeString(0x101);
            buildType = 6;
            presetsSpinner.setEnabled(true);
            presetsSpinner.setClickable(true);
            graphicsSpinner.setEnabled(true);
            graphicsSpinner.setClickable(true);
            stylesSpinner.setEnabled(true);
            stylesSpinner.setClickable(true);
            msaaSpinner.setEnabled(true);
            msaaSpinner.setClickable(true);
            shadowsSpinner.setEnabled(true);
            shadowsSpinner.setClickable(true);
            controlsSpinner.setEnabled(true);
            controlsSpinner.setClickable(true);
            gpuSpinner.setEnabled(true);
            gpuSpinner.setClickable(true);
            accepted = true;
            onSelectionChanged();
        }
    }
    /**
     * Same pattern as BetaClickListener, with buildType 4 and its own suffixes.
     */
    class VnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            googlePlayButton.setChecked(false);
            chinaButton.setChecked(false);
            krButton.setChecked(false);
            vnButton.setChecked(true);
            liteButton.setChecked(false);
            betaButton.setChecked(false);
            configFileSuffix = Setting.decodeString(0x102);
            backupFileSuffix = Setting.decodeString(0x103);
            fallbackFileSuffix = Setting.decodeString(0x104);
            buildType = 4;
            presetsSpinner.setEnabled(true);
            presetsSpinner.setClickable(true);
            graphicsSpinner.setEnabled(true);
            graphicsSpinner.setClickable(true);
            stylesSpinner.setEnabled(true);
            stylesSpinner.setClickable(true);
            msaaSpinner.setEnabled(true);
            msaaSpinner.setClickable(true);
            shadowsSpinner.setEnabled(true);
            shadowsSpinner.setClickable(true);
            controlsSpinner.setEnabled(true);
            controlsSpinner.setClickable(true);
            gpuSpinner.setEnabled(true);
            gpuSpinner.setClickable(true);
            accepted = true;
            onSelectionChanged();
        }
    }
    /**
     * Same pattern as BetaClickListener, with buildType 3 and its own suffixes.
     */
    class KrClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            googlePlayButton.setChecked(false);
            chinaButton.setChecked(false);
            krButton.setChecked(true);
            vnButton.setChecked(false);
            liteButton.setChecked(false);
            betaButton.setChecked(false);
            configFileSuffix = Setting.decodeString(0x108);
            backupFileSuffix = Setting.decodeString(0x109);
            fallbackFileSuffix = Setting.decodeString(0x10a);
            buildType = 3;
            presetsSpinner.setEnabled(true);
            presetsSpinner.setClickable(true);
            graphicsSpinner.setEnabled(true);
            graphicsSpinner.setClickable(true);
            stylesSpinner.setEnabled(true);
            stylesSpinner.setClickable(true);
            msaaSpinner.setEnabled(true);
            msaaSpinner.setClickable(true);
            shadowsSpinner.setEnabled(true);
            shadowsSpinner.setClickable(true);
            controlsSpinner.setEnabled(true);
            controlsSpinner.setClickable(true);
            gpuSpinner.setEnabled(true);
            gpuSpinner.setClickable(true);
            accepted = true;
            onSelectionChanged();
        }
    }
    /**
     * Same pattern as BetaClickListener, with buildType 2 and its own suffixes.
     */
    class ChinaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            googlePlayButton.setChecked(false);
            chinaButton.setChecked(true);
            krButton.setChecked(false);
            vnButton.setChecked(false);
            liteButton.setChecked(false);
            betaButton.setChecked(false);
            configFileSuffix = Setting.decodeString(0x105);
            backupFileSuffix = Setting.decodeString(0x106);
            fallbackFileSuffix = Setting.decodeString(0x107);
            buildType = 2;
            presetsSpinner.setEnabled(true);
            presetsSpinner.setClickable(true);
            graphicsSpinner.setEnabled(true);
            graphicsSpinner.setClickable(true);
            stylesSpinner.setEnabled(true);
            stylesSpinner.setClickable(true);
            msaaSpinner.setEnabled(true);
            msaaSpinner.setClickable(true);
            shadowsSpinner.setEnabled(true);
            shadowsSpinner.setClickable(true);
            controlsSpinner.setEnabled(true);
            controlsSpinner.setClickable(true);
            gpuSpinner.setEnabled(true);
            gpuSpinner.setClickable(true);
            accepted = true;
            onSelectionChanged();
        }
    }
    /**
     * Same pattern as BetaClickListener, with buildType 1 and its own suffixes.
     */
    class GooglePlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            googlePlayButton.setChecked(true);
            chinaButton.setChecked(false);
            krButton.setChecked(false);
            vnButton.setChecked(false);
            liteButton.setChecked(false);
            betaButton.setChecked(false);
            configFileSuffix = Setting.decodeString(0x10e);
            backupFileSuffix = Setting.decodeString(0x10f);
            fallbackFileSuffix = Setting.decodeString(0x110);
            buildType = 1;
            presetsSpinner.setEnabled(true);
            presetsSpinner.setClickable(true);
            graphicsSpinner.setEnabled(true);
            graphicsSpinner.setClickable(true);
            stylesSpinner.setEnabled(true);
            stylesSpinner.setClickable(true);
            msaaSpinner.setEnabled(true);
            msaaSpinner.setClickable(true);
            shadowsSpinner.setEnabled(true);
            shadowsSpinner.setClickable(true);
            controlsSpinner.setEnabled(true);
            controlsSpinner.setClickable(true);
            gpuSpinner.setEnabled(true);
            gpuSpinner.setClickable(true);
            accepted = true;
            onSelectionChanged();
        }
    }
    /**
     * Adjusts the other spinners to the chosen preset. Preset 0 resets shadows and msaa to 0 while
     * disabling them, whereas preset 1 disables shadows without resetting its position.
     */
    class PresetItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (presetsSpinner.getSelectedItemPosition()) {
                case 0:
                    shadowsSpinner.setEnabled(false);
                    shadowsSpinner.setClickable(false);
                    msaaSpinner.setEnabled(false);
                    msaaSpinner.setClickable(false);
                    stylesSpinner.setEnabled(true);
                    stylesSpinner.setClickable(true);
                    shadowsSpinner.setSelection(0);
                    msaaSpinner.setSelection(0);
                    resolutionSpinner.setSelection(0);
                    bloomSpinner.setSelection(0);
                    break;
                case 1:
                    shadowsSpinner.setEnabled(false);
                    shadowsSpinner.setClickable(false);
                    msaaSpinner.setEnabled(true);
                    msaaSpinner.setClickable(true);
                    stylesSpinner.setEnabled(true);
                    stylesSpinner.setClickable(true);
                    resolutionSpinner.setSelection(1);
                    bloomSpinner.setSelection(0);
                    break;
                case 2:
                    shadowsSpinner.setEnabled(true);
                    shadowsSpinner.setClickable(true);
                    msaaSpinner.setEnabled(true);
                    msaaSpinner.setClickable(true);
                    stylesSpinner.setEnabled(true);
                    stylesSpinner.setClickable(true);
                    resolutionSpinner.setSelection(0);
                    bloomSpinner.setSelection(0);
                    break;
                case 3:
                    shadowsSpinner.setEnabled(true);
                    shadowsSpinner.setClickable(true);
                    msaaSpinner.setEnabled(true);
                    msaaSpinner.setClickable(true);
                    stylesSpinner.setEnabled(true);
                    stylesSpinner.setClickable(true);
                    resolutionSpinner.setSelection(1);
                    bloomSpinner.setSelection(0);
                    break;
                // Presets 4 to 6 share the same spinner state.
                case 4:
                case 5:
                case 6:
                    shadowsSpinner.setEnabled(true);
                    shadowsSpinner.setClickable(true);
                    msaaSpinner.setEnabled(true);
                    msaaSpinner.setClickable(true);
                    stylesSpinner.setEnabled(true);
                    stylesSpinner.setClickable(true);
                    resolutionSpinner.setSelection(2);
                    bloomSpinner.setSelection(1);
                    break;
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    class AcceptClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The default package id serves buildType 1; every other build type overrides it
            // below.
            String package_id = Setting.decodeString(2);
            // accepted only becomes true once a build radio button has been clicked. Until then
            // only a toast is shown and nothing is written.
            if (accepted) {
                if (launched == 1) {
                    if (buildType == 2) {
                        package_id = Setting.decodeString(3);
                    }
                    if (buildType == 3) {
                        package_id = Setting.decodeString(4);
                    }
                    if (buildType == 4) {
                        package_id = Setting.decodeString(5);
                    }
                    if (buildType == 5) {
                        package_id = Setting.decodeString(6);
                    }
                    if (buildType == 6) {
                        package_id = Setting.decodeString(7);
                    }
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(package_id);
                    // If there is no launch intent for the package, nothing is started, but the
                    // activity still finishes.
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    }
                    getActivity().finish();
                    return;
                }
                configFailed = false;
                // The order matters. controlsEnabled must be set before applyFpsSettings reads it.
                // applyPresetSettings rewrites the framing of the file and may reset the shadows
                // spinner before the per-key edits run on the result.
                if (buildType == 1||buildType == 2||buildType == 3||buildType == 4||buildType == 6) {
                    updateControlsFlag();
                    applyPresetSettings();
                    applyFpsSettings();
                    applyGraphicsSettings();
                    applyShadowSettings();
                    applyMsaaSettings();
                    applyStylesSettings();
                    applyBloomSettings();
                    applyResolutionSettings();
                }else{
                    // buildType 5 applies only the fps values, since LiteClickListener disables
                    // its other spinners.
                    applyFpsSettings();
                }
                extractAssetToGameDir();
                if (configFailed) {
                    Toast.makeText(getActivity(), R.string.config_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // From now on, the next press launches the package and closes the activity instead
                // of writing the config again.
                launched = 1;
                acceptButton.setText(Setting.decodeString(9));
                updateAcceptButtonBackground();
            } else {
                Toast.makeText(getActivity(), Setting.decodeString(10), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * The suffix is appended as is to the external storage root. Before a build is picked it is
     * null, and string concatenation turns it into the text "null".
     */
    private String getConfigFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + configFileSuffix;
    }
    private String getBackupFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + backupFileSuffix;
    }
    private String getFallbackFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + fallbackFileSuffix;
    }
}
