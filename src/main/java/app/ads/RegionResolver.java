/*
 * Sorts the device into one of three numeric tiers from the country code that CountryDetector
 * returns, by matching the lower-cased code against two fixed lists of three-letter codes. Any
 * code in neither list, and a missing code, falls to the default tier.
 */
package app.ads;

import android.content.Context;

import geo.CountryDetector;

public class RegionResolver {
    // Maps the detected country code to a region tier: 0, 2, or 1 for anything else.
    public static int getRegion(Context context) {
        // A null code skips the switch entirely and lands on the final return, so no detected
        // country also means tier 1.
        String countryCode = CountryDetector.getCountryCode(context);
        if (countryCode != null) {
            // Lower-casing makes the match case-insensitive, so "USA" and "usa" both reach tier 0;
            // codes of another length, such as two-letter ones, never match and fall through to 1.
            switch (countryCode.toLowerCase()) {
                case "afg":
                case "and":
                case "arg":
                case "arm":
                case "asm":
                case "atg":
                case "aze":
                case "ben":
                case "bgd":
                case "bih":
                case "blz":
                case "bol":
                case "brb":
                case "btn":
                case "col":
                case "cpv":
                case "cri":
                case "cxr":
                case "dma":
                case "dza":
                case "ecu":
                case "egy":
                case "esh":
                case "fji":
                case "gab":
                case "gib":
                case "gnq":
                case "grd":
                case "gtm":
                case "guy":
                case "hnd":
                case "hti":
                case "idn":
                case "ind":
                case "iot":
                case "irn":
                case "irq":
                case "jam":
                case "jor":
                case "kgz":
                case "kir":
                case "kna":
                case "lao":
                case "lbn":
                case "lby":
                case "lca":
                case "lka":
                case "lso":
                case "mda":
                case "mne":
                case "mng":
                case "mnp":
                case "nic":
                case "npl":
                case "nru":
                case "pak":
                case "pan":
                case "per":
                case "plw":
                case "pry":
                case "pse":
                case "pyf":
                case "slv":
                case "spm":
                case "srb":
                case "sur":
                case "swz":
                case "syr":
                case "tgo":
                case "tjk":
                case "tkm":
                case "tls":
                case "ton":
                case "tto":
                case "tun":
                case "tur":
                case "ukr":
                case "ury":
                case "vct":
                case "ven":
                case "wlf":
                case "wsm":
                case "xkx":
                    // Each code in this group returns 2; for example "TUR" becomes "tur" and
                    // returns here.
                    return 2;
                case "are":
                case "aus":
                case "aut":
                case "bel":
                case "can":
                case "che":
                case "deu":
                case "dnk":
                case "fin":
                case "fra":
                case "gbr":
                case "hkg":
                case "irl":
                case "isr":
                case "jey":
                case "jpn":
                case "kor":
                case "lux":
                case "mac":
                case "mco":
                case "msr":
                case "nld":
                case "nor":
                case "nzl":
                case "sau":
                case "sgp":
                case "smr":
                case "swe":
                case "usa":
                case "vgb":
                case "zaf":
                    // Each code in this group returns 0; a code such as "bra", listed in neither
                    // group, leaves the switch without a match.
                    return 0;
            }
        }
        // Reached for null codes and unmatched codes alike.
        return 1;
    }
}
