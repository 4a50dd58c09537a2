/*
 * Gives access to a DataProvider instance.
 */
package app.base2;

import app.provider.DataProvider;

public interface ProviderHolder {

    DataProvider getProvider();
}
