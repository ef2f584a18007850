/*
 * Checks that DBConfig still reads its connection settings and SQL statements when its classes
 * come from a jar. The compiled classes folder is copied into a temporary jar, and DBConfig is
 * loaded from it by a class loader that cannot see the folder. Its static fields are then compared
 * with the values read normally.
 */
package net.jn.ole;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.jn.ole.db.utils.DBConfig;

import org.apache.commons.dbutils.QueryLoader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBConfigTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Adds every file under the folder to the jar, by its path relative to root. */
	private static void add(JarOutputStream jar, File root, File folder) throws IOException {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				add(jar, root, file);
			} else {
				// Entry names are paths relative to the classes folder, such as
				// net/jn/ole/db/utils/DBConfig.class, so resources keep their package paths inside
				// the jar.
				jar.putNextEntry(new JarEntry(root.toURI().relativize(file.toURI()).getPath()));
				Files.copy(file.toPath(), jar);
			}
		}
	}

	@Test
	public void settingsAndStatementsAreReadFromAJar() throws Exception {
		File classes = new File(DBConfig.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = folder.newFile("ole.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		add(out, classes, classes);
		out.close();

		URL dbutils = QueryLoader.class.getProtectionDomain().getCodeSource().getLocation();
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL(), dbutils },
				ClassLoader.getSystemClassLoader().getParent());
		try {
			Class<?> config = Class.forName(DBConfig.class.getName(), true, loader);
			assertEquals("jdbc:mariadb://localhost:3306/ole", config.getField("URL").get(null));
			assertEquals("ole", config.getField("USERNAME").get(null));
			assertEquals(DBConfig.sqlStatements, config.getField("sqlStatements").get(null));
		} finally {
			loader.close();
		}
	}
}
