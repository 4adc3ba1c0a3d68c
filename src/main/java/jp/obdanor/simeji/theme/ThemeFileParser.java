/*
 * Reads a theme description text file line by line and fills an IResourcesManager.FileInfos with
 * the values it finds. Each line is tested against a fixed chain of key prefixes. For a matching
 * line, the text after the last '=' is trimmed, split by SkinManager.processStrBySplit and handed
 * to the matching setter; the background-scale key is the exception and becomes a boolean. Lines
 * that match no prefix are ignored, so keys may come in any order. I/O failures are printed and
 * the partly filled object is still returned, which ThemeFromFileResManager.getFileInfo rejects
 * when names or ids are missing.
 */
package jp.obdanor.simeji.theme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import jp.obdanor.simeji.skin.SkinManager;

public class ThemeFileParser {

    /**
     * Private so the class is used only through the static parse method.
     */
    private ThemeFileParser() {
    }

    /**
     * parse the theme file
     */
    @SuppressWarnings("resource")
    public static IResourcesManager.FileInfos parse(File file) {
        // Created before the try so a result exists on every path; when the file cannot be opened,
        // the caller gets this object with no setter called.
        IResourcesManager.FileInfos fileInfo = new IResourcesManager.FileInfos();
        FileReader reader = null;
        BufferedReader bReader = null;
        try {
            reader = new FileReader(file);
            bReader = new BufferedReader(reader);

            String line;
            String value;
            // readLine strips the line terminator and returns null at end of file, which ends the
            // loop; an empty line matches no prefix and is skipped.
            while ((line = bReader.readLine()) != null) {
                // Only a "//" at the very start marks a comment; a line with leading spaces before
                // the slashes or before any key matches none of the prefixes and is dropped.
                if (line.startsWith("//")) {
                    continue;
                } else if (line.startsWith("themename")) {
                    // lastIndexOf('=') keeps only what follows the last '=', so "themename = a=b"
                    // yields "b". With no '=' the index is -1, the substring starts at 0, and the
                    // whole trimmed line, key included, becomes the value.
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    // A key that appears on several lines calls its setter once per line, in file
                    // order.
                    fileInfo.setThemeNames(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("themeid")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeIds(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("themecolor")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("themetextcolor")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeTextColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("themeflicktextcolor")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeFlickTextColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_candidate_icon_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeCandidateIconColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_candidate_icon_selected_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeCandidateIconSelectedColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_candidate_text_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeCandidateTextColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_candidate_line_divide_line_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeCandidateLineDivideLineColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_normal_key_divide_line_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeNormalKeyDivideLineColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_flick_mode_function_key_divide_line_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeFlickModeFunctionKeyDivideLineColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_emoji_background_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeEmojiBackgroundColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_function_section_divide_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeFunctionSectionDividerColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_flick_mode_show_function_section_divide_flag")) {
                    // Although it holds a flag, this value is split like the color keys and stays
                    // a string array, unlike the scale key further down.
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeFlickModeShowFunctionSectionDivideFlags(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_candidate_background_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeCandidateBackgroundColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_candidate_item_focused_background_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeCandidateItemFocusedBackgroundColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_control_pannel_background_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeControlPannelBackgroundColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_normal_key_background_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeNormalKeyBackgroundColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_normal_key_tapped_background_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeNormalKeyTappedBackgroundColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_function_key_background_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeFunctionKeyBackgroundColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_function_key_tapped_background_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeFunctionKeyTappedBackgroundColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_symbol_category_function_key_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeSymbolCategoryFunctionKeyColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_symbol_category_function_key_pressed_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeSymbolCategoryFunctionKeyPressedColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_symbol_category_item_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeSymbolCategoryItemColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_symbol_category_item_selected_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeSymbolCategoryItemSelectedColors(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_toggle_high_light_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    // The singular setter name still receives the whole split array, as the plural
                    // setters do.
                    fileInfo.setThemeToggleHighLightColor(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_symbol_category_background_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeSymbolCategoryBackgroundColor(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_candidate_plus_flick_color")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    fileInfo.setThemeCandidatePlusFlickColor(SkinManager
                            .processStrBySplit(value));
                } else if (line.startsWith("theme_keyboard_background_scale")) {
                    value = line.substring(line.lastIndexOf('=') + 1)
                            .trim();
                    // Integer.valueOf parses the trimmed value and any nonzero number enables
                    // scaling: "1" or "-2" give true, and "0" gives false. A value that is not a
                    // decimal integer, such as "true", throws NumberFormatException, which neither
                    // catch below handles, so it leaves parse after the finally block has closed
                    // the readers.
                    fileInfo.setKeyboardBackgroundScale(Integer.valueOf(value) != 0);
                }
            }
        } catch (FileNotFoundException fnfexp) {
            fnfexp.printStackTrace();
        } catch (IOException ioexp) {
            ioexp.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps. The separate close
            // below covers a FileReader that opened when the BufferedReader was never assigned,
            // and closing an already closed FileReader again has no effect.
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException ioexp) {
                    ioexp.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioexp) {
                    ioexp.printStackTrace();
                }
            }
        }

        // Never null; callers must check the fields themselves to detect an absent or empty file.
        return fileInfo;
    }
}
