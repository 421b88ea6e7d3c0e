package app.sms.recycle;

import java.util.List;

/**
 * Finds an address among the addresses that share its key.
 */
public class AddressMatcher {
    /**
     * The index of the number that is the same address, -2 when there are numbers but none is the
     * same (the caller then scores them), -1 when there are none.
     */
    public static int findMatchIndex(List<String> numbers, String address) {
        if (numbers == null || numbers.isEmpty() || address == null) {
            return -1;
        }
        String target = AddressUtils.normalize(address);
        for (int i = 0; i < numbers.size(); i++) {
            if (target.equalsIgnoreCase(AddressUtils.normalize(numbers.get(i)))) {
                return i;
            }
        }
        return -2;
    }
}
