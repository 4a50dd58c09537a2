/*
 * Returns the stored service item's index when it lies within the service-name list, otherwise 0.
 */
package com.briritor.kernel.language;

import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;

public class ServiceIndexResolver {
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        ServiceItem serviceItem = SPStoreManager.getInstance().getObject("service_item_key",ServiceItem.class);
        // A match occurs only when 0 <= stored index < length; for example, index 5 with 3 names
        // finds none.
        for (int i = 0; i <ServiceItem.getServicename().length ; i++) {
            if (i==serviceItem.getIndex()){
                selectedIndex = i;
                break;
            }
        }
        // If nothing matches and no earlier call set a value, the first entry is used.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        return selectedIndex;
    }
}
