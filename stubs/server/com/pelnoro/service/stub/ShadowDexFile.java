// Stand-in for the device's dex listing (the host's part): Robolectric runs no dex, so ARouter's
// scan of the APK's classes lists the route classes found on the test class path instead.
package com.pelnoro.service.stub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

@Implements(DexFile.class)
public class ShadowDexFile {
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(ShadowDexFile.class.getClassLoader().getResources(ROUTES))) {
            File[] files = "file".equals(url.getProtocol()) ? new File(url.toURI()).listFiles() : null;
            for (File file : files == null ? new File[0] : files) {
                if (file.getName().endsWith(".class")) {
                    names.add(ROUTES.replace('/', '.') + "." + file.getName().replace(".class", ""));
                }
            }
        }
        return Collections.enumeration(names);
    }
}
