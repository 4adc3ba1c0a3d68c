/*
 * Checks that the compiled R class agrees with the R.java that aapt generated. The test reads that
 * file from the directory in the aapt.out system property, or target/aapt-r by default, and splits
 * it into nested classes and then into int and int[] fields using two regexes. Each declared value
 * is compared, by reflection, with the field of the same name on the matching nested class of R.
 */
package com.talrabex.android.input.riyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** R.java is the one R compiled: every id aapt gives the resources must be the one R.java holds. */
public class ResourceIdsTest {
    /**
     * Lazily matches up to a newline followed by four spaces and a closing brace, so each nested
     * class body ends at its own brace; DOTALL lets the body span lines.
     */
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
    /**
     * Group 1 is "[]" only for arrays, group 2 is the name and group 3 is the value text with any
     * braces left out.
     */
    private static final Pattern FIELD = Pattern.compile("public static final int(\\[\\])? (\\w+)\\s*=\\s*\\{?([^;}]*)\\}?;");

    @Test
    public void aaptIdsMatchRJava() throws Exception {
        String generated = new String(Files.readAllBytes(Paths.get(System.getProperty("aapt.out", "target/aapt-r"), "R.java")), StandardCharsets.UTF_8);
        Matcher c = CLASS.matcher(generated);
        int count = 0;
        while (c.find()) {
            // Missing nested classes or fields throw here and at getField, so they fail the test.
            Class<?> type = Class.forName(R.class.getName() + "$" + c.group(1));
            Matcher f = FIELD.matcher(c.group(2));
            while (f.find()) {
                Field field = type.getField(f.group(2));
                String where = c.group(1) + "." + f.group(2);
                if (f.group(1) == null) {
                    // Long.decode accepts the 0x form aapt writes, e.g. 0x7f0a0001 decodes to
                    // 2131361793 before the cast.
                    assertEquals(where, (int) Long.decode(f.group(3).trim()).longValue(), field.getInt(null));
                } else {
                    // An empty array "{}" leaves blank text, and splitting it would give one empty
                    // part that decode rejects.
                    String[] parts = f.group(3).trim().isEmpty() ? new String[0] : f.group(3).trim().split("\\s*,\\s*");
                    int[] ids = new int[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        ids[i] = (int) Long.decode(parts[i]).longValue();
                    }
                    assertArrayEquals(where, ids, (int[]) field.get(null));
                }
                count++;
            }
        }
        // Without this, a file the regexes fail to match would pass with nothing compared.
        assertEquals(true, count > 0);
    }
}
