// Stand-in for the Batmobi ad SDK (com.batmobi.IThirdSDK): a third-party network adapter.
package com.batmobi;

public interface IThirdSDK {
}
