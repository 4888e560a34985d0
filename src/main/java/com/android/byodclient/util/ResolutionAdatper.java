/*
 * Maps a device's real screen size to a resolution taken from a fixed table that a static
 * initializer builds once. A lookup first seeks an exact width and height match. Failing that, it
 * takes the first row in table order with the same width and a height no more than 10% larger.
 * Rows marked through setAdapterResolution hand back a substitute size instead, so 3840x2160
 * yields 1920x1080. Sizes with no fitting row fall back to 1024x768 when wider than tall, and to
 * 720x1280 otherwise.
 */
package com.android.byodclient.util;

import java.util.ArrayList;

/**
 * Each instance is one table row: the size it matches on and, optionally, a substitute size to
 * return in its place.
 */
class ResolutionAdatper {
    /**
     * Static table, filled once by the initializer below and never shrunk; its insertion order
     * decides which row wins when several fit.
     */
    private static ArrayList<ResolutionAdatper> m_allSupportResolution = new ArrayList<ResolutionAdatper>();
    private int width = 0;
    private int height = 0;
    /**
     * True only for rows given a substitute through setAdapterResolution; a lookup that hits such
     * a row returns the adapter size instead of width and height.
     */
    private boolean special = false;
    /**
     * Substitute size, left at zero unless special is set.
     */
    private int adapter_width = 0;
    private int adapter_height = 0;

    public ResolutionAdatper(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Private, so only the static initializer can mark rows; each call comes right after
     * construction and before the row is added to the table.
     */
    private void setAdapterResolution(int width, int height) {
        this.special = true;
        this.adapter_width = width;
        this.adapter_height = height;
    }

    static {
        // Reused for each special row, which is constructed, marked and then added; plain rows are
        // added directly.
        ResolutionAdatper adapterResolution = null;
        m_allSupportResolution.add(new ResolutionAdatper(600, 1024));
        m_allSupportResolution.add(new ResolutionAdatper(1024, 600));
        m_allSupportResolution.add(new ResolutionAdatper(320, 240));
        m_allSupportResolution.add(new ResolutionAdatper(240, 320));
        m_allSupportResolution.add(new ResolutionAdatper(320, 480));
        m_allSupportResolution.add(new ResolutionAdatper(480, 320));
        m_allSupportResolution.add(new ResolutionAdatper(400, 240));
        m_allSupportResolution.add(new ResolutionAdatper(240, 400));
        m_allSupportResolution.add(new ResolutionAdatper(432, 240));
        m_allSupportResolution.add(new ResolutionAdatper(240, 432));
        m_allSupportResolution.add(new ResolutionAdatper(480, 320));
        m_allSupportResolution.add(new ResolutionAdatper(320, 480));
        m_allSupportResolution.add(new ResolutionAdatper(640, 480));
        m_allSupportResolution.add(new ResolutionAdatper(480, 640));
        m_allSupportResolution.add(new ResolutionAdatper(800, 480));
        m_allSupportResolution.add(new ResolutionAdatper(480, 800));
        m_allSupportResolution.add(new ResolutionAdatper(768, 480));
        m_allSupportResolution.add(new ResolutionAdatper(480, 768));

        // 854x480 is swapped up to 960x540, while its portrait twin 480x854 on the next line is
        // returned unchanged.
        adapterResolution = new ResolutionAdatper(854, 480);
        adapterResolution.setAdapterResolution(960, 540);
        m_allSupportResolution.add(adapterResolution);
        m_allSupportResolution.add(new ResolutionAdatper(480, 854));

        m_allSupportResolution.add(new ResolutionAdatper(960, 540));
        // Portrait 540x960 maps down to 480x854, unlike its landscape twin 960x540, which returns
        // itself.
        adapterResolution = new ResolutionAdatper(540, 960);
        adapterResolution.setAdapterResolution(480, 854);
        m_allSupportResolution.add(adapterResolution);

        m_allSupportResolution.add(new ResolutionAdatper(960, 640));
        m_allSupportResolution.add(new ResolutionAdatper(640, 960));
        m_allSupportResolution.add(new ResolutionAdatper(576, 520));
        m_allSupportResolution.add(new ResolutionAdatper(520, 576));
        m_allSupportResolution.add(new ResolutionAdatper(486, 440));
        m_allSupportResolution.add(new ResolutionAdatper(440, 486));
        m_allSupportResolution.add(new ResolutionAdatper(800, 600));
        m_allSupportResolution.add(new ResolutionAdatper(600, 800));
        m_allSupportResolution.add(new ResolutionAdatper(1024, 576));
        m_allSupportResolution.add(new ResolutionAdatper(576, 1024));
        m_allSupportResolution.add(new ResolutionAdatper(1024, 768));
        m_allSupportResolution.add(new ResolutionAdatper(768, 1024));
        m_allSupportResolution.add(new ResolutionAdatper(1152, 864));
        m_allSupportResolution.add(new ResolutionAdatper(864, 1152));

        m_allSupportResolution.add(new ResolutionAdatper(1280, 720));
        m_allSupportResolution.add(new ResolutionAdatper(720, 1280));
        m_allSupportResolution.add(new ResolutionAdatper(1280, 768));
        m_allSupportResolution.add(new ResolutionAdatper(768, 1280));
        m_allSupportResolution.add(new ResolutionAdatper(1280, 800));
        m_allSupportResolution.add(new ResolutionAdatper(800, 1280));
        m_allSupportResolution.add(new ResolutionAdatper(1280, 854));
        // 854x1280 is replaced by 800x1200; 1280x854 just above is returned as is.
        adapterResolution = new ResolutionAdatper(854, 1280);
        adapterResolution.setAdapterResolution(800, 1200);
        m_allSupportResolution.add(adapterResolution);

        m_allSupportResolution.add(new ResolutionAdatper(1280, 1024));
        m_allSupportResolution.add(new ResolutionAdatper(1024, 1280));
        m_allSupportResolution.add(new ResolutionAdatper(1280, 960));
        m_allSupportResolution.add(new ResolutionAdatper(960, 1280));

        // 1366x768 maps to 1280x720, while 768x1366 stays itself.
        adapterResolution = new ResolutionAdatper(1366, 768);
        adapterResolution.setAdapterResolution(1280, 720);
        m_allSupportResolution.add(adapterResolution);
        m_allSupportResolution.add(new ResolutionAdatper(768, 1366));

        m_allSupportResolution.add(new ResolutionAdatper(1400, 1050));
        adapterResolution = new ResolutionAdatper(1050, 1400);
        adapterResolution.setAdapterResolution(800, 1280);
        m_allSupportResolution.add(adapterResolution);

        m_allSupportResolution.add(new ResolutionAdatper(1440, 900));
        adapterResolution = new ResolutionAdatper(900, 1440);
        adapterResolution.setAdapterResolution(800, 1280);
        m_allSupportResolution.add(adapterResolution);

        m_allSupportResolution.add(new ResolutionAdatper(1600, 900));
        adapterResolution = new ResolutionAdatper(900, 1600);
        adapterResolution.setAdapterResolution(720, 1280);
        m_allSupportResolution.add(adapterResolution);

        m_allSupportResolution.add(new ResolutionAdatper(1600, 1024));
        m_allSupportResolution.add(new ResolutionAdatper(1024, 1600));

        m_allSupportResolution.add(new ResolutionAdatper(1680, 1050));
        adapterResolution = new ResolutionAdatper(1050, 1680);
        adapterResolution.setAdapterResolution(1024, 1600);
        m_allSupportResolution.add(adapterResolution);

        m_allSupportResolution.add(new ResolutionAdatper(1600, 1200));
        m_allSupportResolution.add(new ResolutionAdatper(1200, 1600));

        m_allSupportResolution.add(new ResolutionAdatper(1920, 1080));
        m_allSupportResolution.add(new ResolutionAdatper(1080, 1920));
        m_allSupportResolution.add(new ResolutionAdatper(2048, 1152));
        m_allSupportResolution.add(new ResolutionAdatper(1152, 2048));
        m_allSupportResolution.add(new ResolutionAdatper(1920, 1200));
        m_allSupportResolution.add(new ResolutionAdatper(1200, 1920));
        m_allSupportResolution.add(new ResolutionAdatper(1920, 1400));
        m_allSupportResolution.add(new ResolutionAdatper(1400, 1920));
        m_allSupportResolution.add(new ResolutionAdatper(2048, 1536));
        m_allSupportResolution.add(new ResolutionAdatper(1536, 2048));

        // From here on every row is landscape and special, and no portrait twins exist, so a
        // portrait 1440x2560 matches nothing and gets the 720x1280 default. These rows halve each
        // side, e.g. 2560x1440 becomes 1280x720.
        adapterResolution = new ResolutionAdatper(2560, 1440);
        adapterResolution.setAdapterResolution(1280, 720);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(2560, 1600);
        adapterResolution.setAdapterResolution(1280, 800);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(2560, 2048);
        adapterResolution.setAdapterResolution(1280, 1024);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(2800, 2100);
        adapterResolution.setAdapterResolution(1400, 1050);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(3200, 2048);
        adapterResolution.setAdapterResolution(1600, 1024);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(3200, 2400);
        adapterResolution.setAdapterResolution(1600, 1200);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(3840, 2160);
        adapterResolution.setAdapterResolution(1920, 1080);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(3840, 2400);
        adapterResolution.setAdapterResolution(1920, 1200);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(4096, 2304);
        adapterResolution.setAdapterResolution(2048, 1152);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(4096, 3072);
        adapterResolution.setAdapterResolution(2048, 1536);
        m_allSupportResolution.add(adapterResolution);

        // From 5120 wide onward the substitute is a quarter of each side instead, e.g. 5120x3200
        // becomes 1280x800.
        adapterResolution = new ResolutionAdatper(5120, 3200);
        adapterResolution.setAdapterResolution(1280, 800);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(5120, 4096);
        adapterResolution.setAdapterResolution(1280, 1024);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(6400, 4096);
        adapterResolution.setAdapterResolution(1600, 1024);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(6400, 4800);
        adapterResolution.setAdapterResolution(1600, 1200);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(7680, 4320);
        adapterResolution.setAdapterResolution(1920, 1080);
        m_allSupportResolution.add(adapterResolution);

        adapterResolution = new ResolutionAdatper(7680, 4800);
        adapterResolution.setAdapterResolution(1920, 1200);
        m_allSupportResolution.add(adapterResolution);

    }

    /**
     * Never returns null. A non-special hit returns the shared table object itself, so calling
     * setWidth or setHeight on the result changes that row for all later lookups. Special hits and
     * fallbacks return new objects.
     */
    public static ResolutionAdatper getAdapterResolution(int realWidth, int realHeight) {
        ResolutionAdatper adatper = null;

        boolean bFind = false;

        // First pass needs both width and height to be equal; the break keeps the first matching
        // row in table order.
        for (ResolutionAdatper aResolutionAdapter : m_allSupportResolution) {
            if (realWidth == aResolutionAdapter.width && aResolutionAdapter.height == realHeight) {
                bFind = true;
                adatper = aResolutionAdapter;
                break;
            }
        }

        if (!bFind)// No exact match; look for the same width with a height less than 10% larger
        {
            for (ResolutionAdatper aResolutionAdapter : m_allSupportResolution) {
                if (realWidth == aResolutionAdapter.width) {
                    // The integer difference is divided by the row height as a double, so diff is
                    // the fraction by which the row is taller than the real size. Rows shorter
                    // than the real size give a negative diff and are skipped. Example: real
                    // 1280x740 skips 1280x720, then 1280x768 gives 28/768 ≈ 0.036 and is chosen.
                    double diff = ((aResolutionAdapter.height - realHeight) / (1.0 * aResolutionAdapter.height));
                    // Takes the first acceptable row, not the closest. Real 1280x950 rejects the
                    // 720 through 854 rows, then 1280x1024 gives 74/1024 ≈ 0.072 and wins before
                    // the nearer 1280x960 is reached.
                    if ((diff < 0.1 && diff > 0) || (aResolutionAdapter.height == realHeight)) {
                        bFind = true;
                        adatper = aResolutionAdapter;
                        break;
                    }
                }
            }
        }

        if (bFind) {
            // A special hit yields a new object of the substitute size, whose own special flag is
            // false.
            if (adatper.special) {
                adatper = new ResolutionAdatper(adatper.adapter_width, adatper.adapter_height);
            }
        } else {
            // No row fits: width greater than height counts as landscape, and square or portrait
            // sizes take the else branch. A size close in width but too short also lands here:
            // 1280x600 misses 1280x720 by 120/720 ≈ 0.17 and gets 1024x768.
            if (realWidth > realHeight) {
                adatper = new ResolutionAdatper(1024, 768);
            } else {
                adatper = new ResolutionAdatper(720, 1280);
            }
        }
        return adatper;
    }
}
