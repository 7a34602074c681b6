/*
 * Checks that each constant in the generated R class matches the identifier the packaged resources
 * resolve for that type and name, counting over 100 matches so the check cannot pass empty. Then
 * it scans every main source except R.java for R.type.name references and requires each one to
 * resolve, skipping styleable. It also requires at least 26 layout references.
 */
package com.ixvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.valterel.kdapp.R;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

public class ResourceIdsTest extends AppTestBase {

    private static final String PKG = "com.valterel.kdapp";

    @Test
    public void packagedIdsCarryRJavasNumbers() throws Exception {
        Resources res = app().getResources();
        int checked = 0;
        for (Class<?> c : R.class.getClasses()) {
            String type = c.getSimpleName();
            if (!type.matches("layout|id|string|color|array|style|drawable|dimen|anim|attr")) {
                continue;
            }
            for (Field f : c.getFields()) {
                int got = res.getIdentifier(f.getName(), type, PKG);
                if (got == 0 && type.equals("style")) {
                    // Style constants use underscores where the resource names have dots, so a
                    // missed style is looked up again with dots.
                    got = res.getIdentifier(f.getName().replace('_', '.'), type, PKG);
                }
                if (got != 0) {
                    assertEquals(type + "/" + f.getName(), f.getInt(null), got);
                    checked++;
                }
            }
        }
        assertTrue(checked > 100);

        List<Path> sources;
        try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
            sources = s.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).collect(Collectors.toList());
        }
        int used = 0;
        for (Path p : sources) {
            // The lookbehind skips qualified references such as android.R.id.x, so only the app's
            // own R is matched.
            Matcher m = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)").matcher(new String(Files.readAllBytes(p), "UTF-8"));
            while (m.find()) {
                // Styleable entries are skipped; the lookup is only made for the other resource
                // types.
                if (!m.group(1).equals("styleable")) {
                    assertNotEquals(m.group() + " in " + p.getFileName(), 0, res.getIdentifier(m.group(2), m.group(1), PKG));
                    used += m.group(1).equals("layout") ? 1 : 0;
                }
            }
        }
        assertTrue(used >= 26);
    }
}
