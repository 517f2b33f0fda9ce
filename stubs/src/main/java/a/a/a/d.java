// Stand-in for the outside SVG library that the first commit calls under its obfuscated name
// a.a.a.d (no registry serves it). It keeps only the two members that JudgementEngine calls:
// d.a(res, rawId, searchColor, replaceColor) reads an SVG from res/raw with the search colour
// (#RRGGBB, either case) replaced, and a() gives it as a Picture. com.caverock:androidsvg parses
// and draws it.
package a.a.a;

import android.content.res.Resources;
import android.graphics.Picture;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class d {
	private final String text;

	private d(String text) {
		this.text = text;
	}

	public static d a(Resources res, int rawId, int searchColor, int replaceColor) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = res.openRawResource(rawId)) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new Resources.NotFoundException("raw resource " + rawId + ": " + e);
		}
		String search = String.format("#%06X", searchColor & 0xFFFFFF);
		String replace = String.format("#%06X", replaceColor & 0xFFFFFF);
		String svg = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE)
				.matcher(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).replaceAll(replace);
		return new d(svg);
	}

	public Picture a() {
		try {
			return SVG.getFromString(text).renderToPicture();
		} catch (SVGParseException e) {
			throw new IllegalArgumentException("bad SVG", e);
		}
	}
}
