/*
 * Finds the compiled classes of the com.dravomex.dynamicpdf package in file directories outside
 * the test classes' own location, then initializes each one by name. collect walks those
 * directories recursively and turns each .class file into a binary class name. Failures are
 * gathered rather than stopping at the first, so one run reports every class that throws.
 */
package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

/**
 * Every class of the library that is in the build initializes without throwing:
 * the static string tables, the licence data and the product properties must not
 * stop a class from loading.
 */
public class ClassLoadingTest {

    @Test
    public void everyLibraryClassLoads() throws Exception {
        ClassLoader loader = ClassLoadingTest.class.getClassLoader();
        String tests = ClassLoadingTest.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        List<String> names = new ArrayList<String>();
        Enumeration<URL> roots = loader.getResources("com/dravomex/dynamicpdf");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            // Roots inside jars and the test output directory are skipped, so only directory-based
            // library classes are checked.
            if ("file".equals(root.getProtocol()) && !root.getPath().startsWith(tests)) {
                collect(new File(root.toURI()), "com.dravomex.dynamicpdf", names);
            }
        }
        assertTrue("no library classes found", names.size() > 0);
        Collections.sort(names);
        List<String> failures = new ArrayList<String>();
        for (String name : names) {
            try {
                // Passing true makes static initializers run, not just loading.
                Class.forName(name, true, loader);
            } catch (Throwable t) {
                // Static initializer failures arrive wrapped in ExceptionInInitializerError, so
                // the cause shows the real exception.
                Throwable cause = t.getCause() != null ? t.getCause() : t;
                failures.add(name + ": " + cause);
            }
        }
        assertEquals("classes that throw while loading: " + failures, 0, failures.size());
    }

    private static void collect(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (file.isDirectory()) {
                collect(file, pkg + "." + fileName, names);
            } else if (fileName.endsWith(".class")) {
                // The six characters of ".class" are stripped; nested classes keep their $ names.
                names.add(pkg + "." + fileName.substring(0, fileName.length() - 6));
            }
        }
    }
}
