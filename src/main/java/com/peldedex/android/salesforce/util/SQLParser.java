package com.peldedex.android.salesforce.util;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an SQL script from the assets: statements end with ";" at the end of a line, lines
 * starting with "--" are comments. Each statement comes back alone, without its ";", since
 * execSQL runs one statement at a time.
 */
public class SQLParser {
    public static String[] parseSqlFile(String assetPath, AssetManager assetManager) throws IOException {
        List<String> statements = new ArrayList<String>();
        StringBuilder statement = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(assetPath), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                if (statement.length() > 0) {
                    statement.append('\n');
                }
                if (trimmed.endsWith(";")) {
                    statement.append(trimmed, 0, trimmed.length() - 1);
                    statements.add(statement.toString());
                    statement.setLength(0);
                } else {
                    statement.append(trimmed);
                }
            }
        } finally {
            reader.close();
        }
        if (statement.toString().trim().length() > 0) {
            statements.add(statement.toString());
        }
        return statements.toArray(new String[statements.size()]);
    }
}
