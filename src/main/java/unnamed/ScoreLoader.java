/*
 * A Runnable that downloads score lists and their linked items, decodes them and hands them to the
 * Api object held in Guard.state. Which lists are requested depends on Guard.state.mode and its
 * cache flags. Each request builds key/value parameters, calls prepare(), fetches and decodes the
 * bytes, parses the text and stores it in a numbered slot. After a successful parse, reportItems
 * fetches the per-record items for that list. The static id and record arrays must be filled by
 * the time they are read, and clearCache empties them. Whatever happens, run ends by marking the
 * load done and setting status 1.
 */
package unnamed;

import java.util.Vector;

public final class ScoreLoader implements Runnable {
    /**
     * Last item bytes fetched for a type-1 record; null when the fetch and decode yield nothing.
     */
    private byte[] firstTypeItem = null;
    private byte[] secondTypeItem = null;
    /**
     * These fields hold the decoded UTF-8 text of each list response. Each is reset to an empty
     * string before decoding, so a null response is parsed and stored as empty text.
     */
    private String topResult;
    private String rankResult;
    private String statsResult;
    private String recentResult;
    private String pendingResult;
    private String cacheResult;
    public static int retryCount;
    /**
     * Index 0 is the category sent as "ca" in item and list requests. Index 6 is the number of
     * records reportItems walks, held as a decimal string.
     */
    public static String[] categoryIds = new String[8];
    public static String[] itemIds;
    public static int fetchState;
    /**
     * One Vector per record, whose element 0 is itself a Vector of string fields. The fields read
     * are 0 (record type), 2 (item id) and 3 (attachment id), where "-1" means none.
     */
    public static Vector[] itemRecords;
    public static String[] sortKeys;
    private Vector buffer;
    /**
     * Reset before each record so an attachment fetched for an earlier record is never stored with
     * a later one.
     */
    private byte[] attachmentItem = null;

    public final void run() {
        try {
            byte[] data;
            String[] params;
            // First branch: mode 1 with the network preferred or no cache. Here every store-flag
            // expression evaluates to true, because its last two terms repeat this condition.
            if (Guard.state.mode == 1 && (Guard.state.preferNetwork || !Guard.state.hasCache)) {
                // The "-1" order id result goes to slot 8 with reportItems type 2; the following
                // "0" request goes to slot 7 with type 1.
                params = buildParams(Api.defaultCategories[0], "-1");
                // With transportMode 1 the fetch uses scoreUrlPrefix and is decrypted by the Api
                // instance. Any other value uses altUrlPrefix and the static Api.decodeBytes. Both
                // paths call prepare() first.
                if (Guard.state.transportMode == 1) {
                    Guard.state.prepare();
                    data = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.listSuffix, params, false), "");
                } else {
                    Guard.state.prepare();
                    data = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.listSuffix, params, false), "");
                }

                this.topResult = "";
                if (data != null)
                    this.topResult = new String(data, "UTF-8");
                if (Guard.state.api.parseResult(this.topResult, false, true)) {
                    Guard.state.api.storeResult(!Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache, this.topResult, 8);
                    reportItems(2, !Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache);
                }
                else {
                    // A failed parse still writes slot 8, with empty text, and skips reportItems.
                    Guard.state.api.storeResult(!Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache, "", 8);
                }

                params = buildParams(Api.defaultCategories[0], "0");
                if (Guard.state.transportMode == 1) {
                    Guard.state.prepare();
                    data = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.listSuffix, params, false), "");
                } else {
                    Guard.state.prepare();
                    data = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.listSuffix, params, false), "");
                }

                this.rankResult = "";
                if (data != null)
                    this.rankResult = new String(data, "UTF-8");
                if (Guard.state.api.parseResult(this.rankResult, false, true)) {
                    Guard.state.api.storeResult(!Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache, this.rankResult, 7);
                    reportItems(1, !Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache);
                }
                else {
                    Guard.state.api.storeResult(!Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache, "", 7);
                }

            }
            else if (Guard.state.mode == 1 && Guard.state.hasExtraItems) {
                // Reached only with preferNetwork false and hasCache true, so each store flag here
                // reduces to !appendMode. The "0"/"0" list goes to slot 6 with type 0 and is the
                // only request passing true as parseResult's second argument. Then come the items,
                // then the same two lists as the first branch, keyed by categoryIds[0].
                params = buildParams("0", "0");
                if (Guard.state.transportMode == 1) {
                    Guard.state.prepare();
                    data = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.listSuffix, params, false), "");
                } else {
                    Guard.state.prepare();
                    data = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.listSuffix, params, false), "");
                }

                this.recentResult = "";
                if (data != null)
                    this.recentResult = new String(data, "UTF-8");
                if (Guard.state.api.parseResult(this.recentResult, true, true)) {
                    Guard.state.api.storeResult(!Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache, this.recentResult, 6);
                    reportItems(0, !Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache);
                }
                else {
                    Guard.state.api.storeResult(!Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache, "", 6);
                }

                // Each item is inserted at its own index, null results included, so position i in
                // the Vector matches itemIds[i].
                Vector items = new Vector();
                for (int i = 0; i < itemIds.length; i++) {
                    // Item requests use the "in" key and carry no service, order or client
                    // parameters.
                    params = new String[] {"cn", Guard.state.countryCode, "ca", categoryIds[0], "in", itemIds[i], "w", Guard.state.screenWidth, "h", Guard.state.screenHeight};
                    if (Guard.state.transportMode == 1) {
                        Guard.state.prepare();
                        data = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.itemSuffix, params, false), "");
                    } else {
                        Guard.state.prepare();
                        data = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.itemSuffix, params, false), "");
                    }

                    items.insertElementAt(data, i);
                }

                // Items are stored only when at least one id exists; this flag has no hasCache
                // term.
                if (itemIds.length != 0)
                    Guard.state.api.storeItems(items, !Guard.state.appendMode || Guard.state.preferNetwork);

                // Same two list requests as the first branch, but the category is categoryIds[0]
                // instead of the default category.
                params = buildParams(categoryIds[0], "-1");
                if (Guard.state.transportMode == 1) {
                    Guard.state.prepare();
                    data = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.listSuffix, params, false), "");
                } else {
                    Guard.state.prepare();
                    data = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.listSuffix, params, false), "");
                }

                this.cacheResult = "";
                if (data != null)
                    this.cacheResult = new String(data, "UTF-8");
                if (Guard.state.api.parseResult(this.cacheResult, false, true)) {
                    Guard.state.api.storeResult(!Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache, this.cacheResult, 8);
                    reportItems(2, !Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache);
                }
                else {
                    Guard.state.api.storeResult(!Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache, "", 8);
                }

                params = buildParams(categoryIds[0], "0");
                if (Guard.state.transportMode == 1) {
                    Guard.state.prepare();
                    data = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.listSuffix, params, false), "");
                } else {
                    Guard.state.prepare();
                    data = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.listSuffix, params, false), "");
                }

                this.pendingResult = "";
                if (data != null)
                    this.pendingResult = new String(data, "UTF-8");
                if (Guard.state.api.parseResult(this.pendingResult, false, true)) {
                    Guard.state.api.storeResult(!Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache, this.pendingResult, 7);
                    reportItems(1, !Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache);
                }
                else {
                    Guard.state.api.storeResult(!Guard.state.appendMode || Guard.state.preferNetwork || !Guard.state.hasCache, "", 7);
                }

            }
            else if (Guard.state.mode == 1 && !Guard.state.hasExtraItems) {
                // Reached for mode 1 with extra items off, network not preferred and a cache
                // present. It makes the first branch's two requests, but passes appendMode itself
                // as the store flag.
                params = buildParams(Api.defaultCategories[0], "-1");
                if (Guard.state.transportMode == 1) {
                    Guard.state.prepare();
                    data = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.listSuffix, params, false), "");
                } else {
                    Guard.state.prepare();
                    data = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.listSuffix, params, false), "");
                }

                this.topResult = "";
                if (data != null)
                    this.topResult = new String(data, "UTF-8");
                if (Guard.state.api.parseResult(this.topResult, false, true)) {
                    Guard.state.api.storeResult(Guard.state.appendMode, this.topResult, 8);
                    reportItems(2, Guard.state.appendMode);
                }
                else {
                    Guard.state.api.storeResult(Guard.state.appendMode, "", 8);
                }

                params = buildParams(Api.defaultCategories[0], "0");
                if (Guard.state.transportMode == 1) {
                    Guard.state.prepare();
                    data = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.listSuffix, params, false), "");
                } else {
                    Guard.state.prepare();
                    data = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.listSuffix, params, false), "");
                }

                this.rankResult = "";
                if (data != null)
                    this.rankResult = new String(data, "UTF-8");
                if (Guard.state.api.parseResult(this.rankResult, false, true)) {
                    Guard.state.api.storeResult(Guard.state.appendMode, this.rankResult, 7);
                    reportItems(1, Guard.state.appendMode);
                }
                else {
                    Guard.state.api.storeResult(Guard.state.appendMode, "", 7);
                }

            }
            else if (Guard.state.mode == 3) {
                // Mode 3 makes a single request, sending the two default categories as category
                // and order id. The result is stored in slot 9 with reportItems type 3. Any other
                // mode requests nothing and goes straight to the finishing steps.
                params = buildParams(Api.defaultCategories[0], Api.defaultCategories[1]);
                if (Guard.state.transportMode == 1) {
                    Guard.state.prepare();
                    data = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.listSuffix, params, false), "");
                } else {
                    Guard.state.prepare();
                    data = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.listSuffix, params, false), "");
                }

                this.statsResult = "";
                if (data != null)
                    this.statsResult = new String(data, "UTF-8");
                if (Guard.state.api.parseResult(this.statsResult, false, true)) {
                    Guard.state.api.storeResult(Guard.state.appendMode, this.statsResult, 9);
                    reportItems(3, Guard.state.appendMode);
                }
                else {
                    Guard.state.api.storeResult(Guard.state.appendMode, "", 9);
                }
            }

            // In mode 1 the load restarts through Api.startRequests while loadCount is below 2;
            // from 0 that gives two restarts after the first load. The catch path never restarts.
            Guard.state.done = true;
            if (Guard.state.mode == 1 && Guard.state.loadCount < 2) {
                ++Guard.state.loadCount;
                Api.startRequests();
            }

            // These finishing steps are repeated in the catch block, so done is set and status 1
            // is reached even when any request, decode or parse throws.
            Api.ready = false;
            Guard.state.prepare();
            Guard.state.setStatus(1);
        }
        catch (Exception ex) {
            Guard.state.done = true;
            Api.ready = false;
            Guard.state.prepare();
            Guard.state.setStatus(1);
        }
    }

    /**
     * Nulls the static id and record arrays. The extra-items path and reportItems read them, so
     * they must be filled again before a load that uses them, or run ends in its catch block.
     */
    public static void clearCache() {
        itemIds = null;
        sortKeys = null;
        categoryIds = null;
        itemRecords = null;
    }

    /**
     * Walks the first categoryIds[6] records, fetching each record's item from field 2 and, unless
     * field 3 is "-1", its attachment. The non-null results are stored as one parts Vector under
     * the given type. Type-1 records with item id "-1" are skipped, type-2 records are always
     * fetched, and other types are ignored. The third storeParts argument is true only for the
     * record at index 0: with count 3 the calls pass true, false, false, and none passes true if
     * record 0 is skipped.
     */
    private void reportItems(int type, boolean storeFlag) {
        // count must not exceed itemRecords.length; a non-numeric value throws
        // NumberFormatException, which run's catch handles.
        int count = Integer.parseInt(categoryIds[6]);
        for (int i = 0; i < count; ++i) {
            this.attachmentItem = null;
            Vector recordFields = (Vector) itemRecords[i].elementAt(0);
            String[] params;
            // Field 0 holds the record type as a decimal string.
            switch (Integer.valueOf((String) recordFields.elementAt(0))) {
                case 1:
                    if (((String) recordFields.elementAt(2)).equals("-1")) {
                        break;
                    }

                    // The item is requested with key "ii" and the attachment with key "ai", both
                    // against itemSuffix.
                    params = new String[]{"cn", Guard.state.countryCode, "ca", categoryIds[0], "ii", (String)recordFields.elementAt(2), "w", Guard.state.screenWidth, "h", Guard.state.screenHeight};
                    if (Guard.state.transportMode == 1) {
                        Guard.state.prepare();
                        this.firstTypeItem = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.itemSuffix, params, false), "");
                    } else {
                        Guard.state.prepare();
                        this.firstTypeItem = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.itemSuffix, params, false), "");
                    }

                    if (!((String)recordFields.elementAt(3)).equals("-1")) {
                        String[] attachmentParams = new String[]{"cn", Guard.state.countryCode, "ca", categoryIds[0], "ai", (String)recordFields.elementAt(3), "w", Guard.state.screenWidth, "h", Guard.state.screenHeight};
                        if (Guard.state.transportMode == 1) {
                            Guard.state.prepare();
                            this.attachmentItem = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.itemSuffix, attachmentParams, false), "");
                        } else {
                            Guard.state.prepare();
                            this.attachmentItem = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.itemSuffix, attachmentParams, false), "");
                        }
                    }

                    // The buffer holds the item before the attachment and only those that were
                    // fetched; when neither was fetched, nothing is stored.
                    if (this.firstTypeItem != null || this.attachmentItem != null) {
                        this.buffer = new Vector();
                        if (this.firstTypeItem != null) {
                            this.buffer.addElement(this.firstTypeItem);
                        }

                        if (this.attachmentItem != null) {
                            this.buffer.addElement(this.attachmentItem);
                        }

                        if (i == 0) {
                            Guard.state.api.storeParts(storeFlag, type, true, this.buffer);
                        } else {
                            Guard.state.api.storeParts(storeFlag, type, false, this.buffer);
                        }
                    }
                    break;
                case 2:
                    // Unlike type 1, there is no check for item id "-1"; the request is sent
                    // whatever field 2 holds.
                    params = new String[]{"cn", Guard.state.countryCode, "ca", categoryIds[0], "ii", (String)recordFields.elementAt(2), "w", Guard.state.screenWidth, "h", Guard.state.screenHeight};
                    if (Guard.state.transportMode == 1) {
                        Guard.state.prepare();
                        this.secondTypeItem = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.itemSuffix, params, false), "");
                    } else {
                        Guard.state.prepare();
                        this.secondTypeItem = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.itemSuffix, params, false), "");
                    }

                    if (!((String)recordFields.elementAt(3)).equals("-1")) {
                        String[] attachmentParams = new String[]{"cn", Guard.state.countryCode, "ca", categoryIds[0], "ai", (String)recordFields.elementAt(3), "w", Guard.state.screenWidth, "h", Guard.state.screenHeight};
                        if (Guard.state.transportMode == 1) {
                            Guard.state.prepare();
                            this.attachmentItem = Guard.state.api.decrypt(Guard.state.fetch(Api.scoreUrlPrefix + Guard.state.itemSuffix, attachmentParams, false), "");
                        } else {
                            Guard.state.prepare();
                            this.attachmentItem = Api.decodeBytes(Guard.state.fetch(Api.altUrlPrefix + Guard.state.itemSuffix, attachmentParams, false), "");
                        }
                    }

                    if (this.secondTypeItem != null || this.attachmentItem != null) {
                        this.buffer = new Vector();
                        if (this.secondTypeItem != null) {
                            this.buffer.addElement(this.secondTypeItem);
                        }

                        if (this.attachmentItem != null) {
                            this.buffer.addElement(this.attachmentItem);
                        }

                        if (i == 0) {
                            Guard.state.api.storeParts(storeFlag, type, true, this.buffer);
                        } else {
                            Guard.state.api.storeParts(storeFlag, type, false, this.buffer);
                        }
                    }
            }
        }
    }

    /**
     * Builds the alternating key/value array for list requests: country, first service id,
     * category, order id, a fixed "v" value, screen width and height, and client info. For
     * example, buildParams("0", "-1") puts "0" after "ca" and "-1" after "oi".
     */
    private static String[] buildParams(String categoryId, String orderId) {
        return new String[]{"cn", Guard.state.countryCode, "s", Api.serviceIds[0], "ca", categoryId, "oi", orderId, "v", "189722", "w", Guard.state.screenWidth, "h", Guard.state.screenHeight, "ci", Guard.state.clientInfo};
    }
}
