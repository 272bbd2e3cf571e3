// Stand-in for the Batmobi ad SDK (com.batmobi.BatAdConfig): a type only.
package com.batmobi;

public class BatAdConfig {
}
