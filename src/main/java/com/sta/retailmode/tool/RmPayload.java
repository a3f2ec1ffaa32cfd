package com.sta.retailmode.tool;

import android.os.Environment;

import com.samsung.dct.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A carrier payload delivered with the demo content.
 * <p>
 * File {@code <shared storage>/RetailMedia.payload}, UTF-8, one line per customer with tab-separated
 * fields: customer, hashkey ({@link DigestSha1} of the carrier password), mainKeyEncText (see
 * {@link RmUtil}) and, optionally, devKeyHash ({@link DigestSha1} of the developer password).
 * Lines with fewer than three fields are skipped.
 */
public class RmPayload {
    private static final String LOG_TAG = "RmPayload";

    private static final String PAYLOAD_FILE_NAME = "RetailMedia.payload";

    public String customer;
    public String hashkey;
    public String mainKeyEncText;
    public String devKeyHash;

    /** The payloads of the payload file; empty when there is none. */
    public static List<RmPayload> readRmPayload() {
        List<RmPayload> payloads = new ArrayList<RmPayload>();
        File file = new File(Environment.getExternalStorageDirectory(), PAYLOAD_FILE_NAME);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                if (fields.length < 3) {
                    continue;
                }
                RmPayload payload = new RmPayload();
                payload.customer = fields[0];
                payload.hashkey = fields[1];
                payload.mainKeyEncText = fields[2];
                payload.devKeyHash = fields.length > 3 ? fields[3] : null;
                payloads.add(payload);
            }
        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG, "no payload file " + file);
        } catch (IOException e) {
            Log.e(LOG_TAG, "cannot read " + file, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return payloads;
    }
}
