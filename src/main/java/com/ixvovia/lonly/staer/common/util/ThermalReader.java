/*
 * Finds a readable temperature source and returns degrees as an int, or 0 when no source yields a
 * value in range. readTemperature tries the path saved in preferences first, then two thermal-zone
 * scans through readThermalZone, then a fixed list of candidate files through findTempFromList.
 * Whichever helper finds a positive reading stores its path in CacheApplication.thermalFilePath
 * and in preferences, so later calls go straight to that file. Both helpers skip any path already
 * stored as a value in the settings preferences.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.core.StringDecoder;

import com.ixvovia.lonly.staer.main.CacheApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class ThermalReader {

    /**
     * Walks the subdirectories of base whose names start with prefix, in name order. It returns
     * the first positive reading from a zone whose type file does not name an excluded sensor.
     */
    private static int readThermalZone(String base, String prefix, String typeName, String tempName, Context context) {
        int temp = 0;
        try {
            File zone = new File(base);
            if (zone.exists()) {
                int i;
                File[] listFiles = zone.listFiles();
                // If base cannot be listed, listFiles returns null and the sort throws; the catch
                // turns that into 0.
                Arrays.sort(listFiles);
                for (File path : listFiles) {
                    if (path.isDirectory() && path.getName().startsWith(prefix)) {
                        File type = new File(path.getAbsolutePath() + File.separator + typeName);
                        if (type.exists()) {
                            String result = readFile(type.getAbsolutePath());
                            // readFile ends each line with a newline, so the excluded type names
                            // carry a trailing \n. The whole test is negated, so a zone passes
                            // only if its type matches none of them.
                            if (!(result.equalsIgnoreCase("battery\n") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("ti-charger\n") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("mtktsbattery\n") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("GPU-therm\n") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("Tboard-therm\n") || result.equalsIgnoreCase("Tboard_tegra\n") || result.equalsIgnoreCase("Tdiode_tegra\n") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("") || result.startsWith(StringDecoder.decode("")) || result.equalsIgnoreCase("pa_therm\n") || result.equalsIgnoreCase("") || result.equalsIgnoreCase("") || result.contains(StringDecoder.decode("")) || result.contains(StringDecoder.decode("")))) {
                                File sample = new File(path.getAbsolutePath() + File.separator + tempName);
                                if (sample.exists() && !isKnownSensor(sample.getAbsolutePath(), context)) {
                                    String sampleText = readFile(sample.getAbsolutePath());
                                    if (isNumeric(sampleText.trim())) {
                                        i = Integer.parseInt(sampleText.trim());
                                        if (i > 0) {
                                            temp = i;
                                            // Divides by 10 until the value is at most 100, so
                                            // 42500 becomes 42; unlike the other paths, no
                                            // doubling follows.
                                            while (temp > 100) {
                                                temp /= 10;
                                            }
                                            CacheApplication.thermalFilePath = sample.getAbsolutePath();
                                            // Saving the path lets readTemperature read this file
                                            // directly next time.
                                            getPrefs(context).edit().putString(StringDecoder.decode(""), CacheApplication.thermalFilePath).commit();
                                            return temp;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * Takes the first file in list order that is not a known sensor and holds a positive number;
     * the files after it are not read.
     */
    private static int findTempFromList(ArrayList<String> temperatureFileList, Context context) {
        int temp = 0;
        for (String file : temperatureFileList) {
            if (!isKnownSensor(file, context)) {
                String result = readFile(file);
                if (isNumeric(result.trim())) {
                    int deg = Integer.parseInt(result.trim());
                    if (deg > 0) {
                        deg = Integer.parseInt(result.trim());
                        while (deg > 100) {
                            deg /= 10;
                        }
                        // Small readings are doubled until above 20, so 9 becomes 36 and 15
                        // becomes 30.
                        while (deg <= 20) {
                            deg *= 2;
                        }
                        temp = deg;
                        CacheApplication.thermalFilePath = file;
                        getPrefs(context).edit().putString(StringDecoder.decode(""), CacheApplication.thermalFilePath).commit();
                        break;
                    }
                }
            }
        }
        return temp;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
    }

    /**
     * Returns the file's lines, each followed by \n, so "45000" comes back as "45000\n" and
     * callers trim it. A missing file gives an empty string, and a read error keeps what was read
     * so far.
     */
    public static String readFile(String filePath) {
        StringBuffer fileData = new StringBuffer();
        if (new File(filePath).exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(filePath)))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    fileData.append(line + "\n");
                }
            } catch (IOException e) {
            }
        }
        return fileData.toString();
    }

    /**
     * A path counts as known when it equals any value stored in the settings preferences, whatever
     * the key.
     */
    private static boolean isKnownSensor(String file, Context context) {
        Map keys = getSettings(context).getAll();
        return keys != null && keys.containsValue(file);
    }

    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
    }

    public static final boolean isNumeric(String value) {
        // Empty or null input is not numeric; otherwise the whole value must match the pattern.
        return !TextUtils.isEmpty(value) ? value.matches(StringDecoder.decode("")) : false;
    }

    public static int readTemperature(Context context) {
        int temp = 0;
        ArrayList<String> temperatureFileList;
        SharedPreferences prefs = getPrefs(context);
        // The saved path is read first, and a positive reading skips every search below.
        CacheApplication.thermalFilePath = prefs.getString(StringDecoder.decode(""), "");
        if (!TextUtils.isEmpty(CacheApplication.thermalFilePath)) {
            String result = readFile(CacheApplication.thermalFilePath);
            if (isNumeric(result.trim())) {
                temp = Integer.parseInt(result.trim());
                // 42500 is divided down to 42, and a value from 1 to 19 is then doubled until it
                // reaches at least 20, so 9 gives 36.
                while (temp > 100) {
                    temp /= 10;
                }
                while (temp > 0 && temp <= 19) {
                    temp <<= 1;
                }
            }
        }
        if (temp <= 0) {
            temp = readThermalZone(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), context);
            if (temp <= 0) {
                temp = readThermalZone(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), context);
                if (temp <= 0) {
                    temperatureFileList = new ArrayList<>();
                    temperatureFileList.add(StringDecoder.decode(""));
                    temperatureFileList.add(StringDecoder.decode(""));
                    temperatureFileList.add(StringDecoder.decode(""));
                    temperatureFileList.add(StringDecoder.decode(""));
                    temperatureFileList.add(StringDecoder.decode(""));
                    temperatureFileList.add(StringDecoder.decode(""));
                    temperatureFileList.add(StringDecoder.decode(""));
                    temperatureFileList.add(StringDecoder.decode(""));
                    temperatureFileList.add(StringDecoder.decode(""));
                    temperatureFileList.add(StringDecoder.decode(""));
                    temperatureFileList.add(StringDecoder.decode(""));
                    // thermalFilePath still holds the saved path here, since the zone scans change
                    // it only on success. If it is set, it is read once more, and the list is
                    // searched only when that reading is numeric but not positive.
                    if (TextUtils.isEmpty(CacheApplication.thermalFilePath)) {
                        temp = findTempFromList(temperatureFileList, context);
                    } else {
                        String result = readFile(CacheApplication.thermalFilePath);
                        if (isNumeric(result.trim())) {
                            temp = Integer.parseInt(result.trim());
                            while (temp > 100) {
                                temp /= 10;
                            }
                            while (temp > 0 && temp <= 20) {
                                temp *= 2;
                            }
                            if (temp <= 0) {
                                temp = findTempFromList(temperatureFileList, context);
                            }
                        }
                    }
                }
            }
        }
        // Negative readings end as 0, as do any at or above 125.
        if (temp < 0 || temp >= 125) {
            return 0;
        }
        return temp;
    }
}
