/*
 * Everything happens in main, in three passes. R.java is read line by line into a map from class
 * name to field name to hex id. The source tree is copied while every resource it defines is
 * collected as "type/name". The two XML files are then built from those maps. The TreeMaps make
 * the R.java ids come out in name order on every run. deleteTree empties the destination first, so
 * it must run before anything is copied there.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: copies res/ and writes values/public_ids.xml, which gives every resource that res/ defines
 * the id that the committed R.java holds, and values/ids_all.xml, which declares every R.id,
 * so that aapt packs the resources with R.java's ids.
 * Usage: java build/PublicIds.java R.java srcRes destRes
 */
public class PublicIds {
	static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
	/**
	 * Only fields set to a hex literal are taken; int[] fields and decimal values do not match.
	 */
	static final Pattern FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
	static final Pattern VALUE = Pattern.compile(
			"<(string|color|dimen|style|attr|integer|bool|drawable|string-array|integer-array|array|plurals|item)\\b([^>]*)>");
	static final Pattern NAME = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");
	static final Pattern TYPE = Pattern.compile("\\btype\\s*=\\s*\"([^\"]+)\"");

	public static void main(String[] args) throws IOException {
		Map<String, Map<String, String>> ids = new TreeMap<String, Map<String, String>>();
		// Null until the first class line, so fields before it are ignored.
		String type = null;
		for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				type = c.group(1);
				ids.put(type, new TreeMap<String, String>());
				continue;
			}
			Matcher f = FIELD.matcher(line);
			// styleable fields are left out, so they never get a public entry.
			if (f.find() && type != null && !type.equals("styleable")) {
				ids.get(type).put(f.group(1), f.group(2));
			}
		}
		final Path src = new File(args[1]).toPath();
		final Path dest = new File(args[2]).toPath();
		// Output from an earlier run is removed first, so a resource deleted from src leaves no
		// stale copy behind.
		deleteTree(dest);
		Files.createDirectories(dest.resolve("values"));
		// type/xml name of each resource that res/ defines
		final Map<String, String> defined = new LinkedHashMap<String, String>();
		if (Files.isDirectory(src)) {
			try (Stream<Path> files = Files.walk(src)) {
				for (Path p : (Iterable<Path>) files::iterator) {
					// The walk's first path is src itself; it relativizes to an empty path, which
					// resolves to dest.
					Path to = dest.resolve(src.relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(to);
						continue;
					}
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
					// The folder name up to its first dash is the resource type: drawable-hdpi
					// gives drawable, values-zh gives values.
					String dir = p.getParent().getFileName().toString().split("-")[0];
					String name = p.getFileName().toString();
					if (dir.equals("values")) {
						String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
						Matcher v = VALUE.matcher(text);
						while (v.find()) {
							Matcher n = NAME.matcher(v.group(2));
							// Elements without a name, and names in the android: namespace, are
							// skipped.
							if (!n.find() || n.group(1).startsWith("android:")) {
								continue;
							}
							String t = v.group(1);
							// An item carries its type in a type attribute; items without one,
							// such as those inside a style, are skipped.
							if (t.equals("item")) {
								Matcher ty = TYPE.matcher(v.group(2));
								if (!ty.find()) {
									continue;
								}
								t = ty.group(1);
							} else if (t.endsWith("array")) {
								t = "array";
							}
							// Keying on type/name makes a resource defined in several qualified
							// folders count once, at its first place in the walk.
							defined.put(t + "/" + n.group(1), t);
						}
					} else {
						// Drops the extension and a nine-patch .9: bg.9.png gives bg, icon.png
						// gives icon.
						name = name.replaceAll("(\\.9)?\\.[^.]+$", "");
						defined.put(dir + "/" + name, dir);
					}
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Starts as a copy of the same XML header; from here on the two builders are separate.
		StringBuilder all = new StringBuilder(pub);
		// Every R.id is both declared and pinned, whether res defines it or not; with no id class
		// in R.java, both lists stay empty here.
		for (Map.Entry<String, String> id : ids.getOrDefault("id", new TreeMap<String, String>()).entrySet()) {
			all.append("\t<item type=\"id\" name=\"").append(id.getKey()).append("\"/>\n");
			pub.append("\t<public type=\"id\" name=\"").append(id.getKey()).append("\" id=\"").append(id.getValue()).append("\"/>\n");
		}
		for (Map.Entry<String, String> d : defined.entrySet()) {
			String t = d.getValue();
			// ids were already written from R.java above.
			if (t.equals("id")) {
				continue;
			}
			String xmlName = d.getKey().substring(t.length() + 1);
			Map<String, String> byName = ids.get(t);
			// R.java field names have dots turned to underscores, so a style Theme.App is looked
			// up as Theme_App.
			String id = byName == null ? null : byName.get(xmlName.replace('.', '_'));
			if (id == null) {
				// A resource without an id in R.java stops the run here, before either file is
				// written.
				throw new IllegalStateException("R.java has no id for " + d.getKey());
			}
			pub.append("\t<public type=\"").append(t).append("\" name=\"").append(xmlName).append("\" id=\"").append(id).append("\"/>\n");
		}
		Files.write(dest.resolve("values/public_ids.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(dest.resolve("values/ids_all.xml"), (all + "</resources>\n").getBytes(StandardCharsets.UTF_8));
	}

	static void deleteTree(Path p) throws IOException {
		if (!Files.exists(p)) {
			return;
		}
		try (Stream<Path> files = Files.walk(p)) {
			// Reverse path order puts each child before its folder, so every folder is empty by
			// the time it is deleted: a.xml, then values, then the root.
			Object[] all = files.sorted(java.util.Comparator.reverseOrder()).toArray();
			for (Object f : all) {
				Files.delete((Path) f);
			}
		}
	}
}
