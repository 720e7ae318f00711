package com.dortelix.logicpuzzle.pipeline;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wallet storing currency
 */
public class Wallet {

    private String prefsName;
    private int coins;

    private String name;
    private Context context;
    private String coinsKey;

    /**
     * Initializes the wallet. Loads moneyBox state.
     * Money is saved in preferences file which is created if absent.
     * @param prefsId used as prefix of the preferences file name and of the coins key.
     * Keep it unique, if you need several wallets.
     */
    public Wallet(String prefsId, Context context, int moneyBox) {
        System.out.println("COINS = startCoins"+moneyBox);
        name = prefsId;
        this.context = context;
        coins = moneyBox;

        prefsName = prefsId + "\u2024wallet_preference_name";
        coinsKey = prefsId + "\u2024wallet.coins";

        loadCoins();

    }

    public Wallet(String prefsId, Context context) {
            this(prefsId, context, 0);
        }

    public void loadCoins() {
        SharedPreferences wallet = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // moneyBox only seeds a wallet with nothing stored, since a saved balance takes
        // precedence. Saving right after ensures the key exists from then on.
        coins = wallet.getInt(coinsKey, coins);
        System.out.println("COINS = "+coins);
        saveCoins();
    }

    public synchronized void addCoins(int valueToAdd) {
        System.out.println("COINS___ coins = "+ valueToAdd);
        // Zero or negative amounts are ignored, so this can never lower the balance.
        if (valueToAdd > 0) {
            // Another wallet on the same file, the achievements' one, may have paid in since.
            loadCoins();
            coins += valueToAdd;
            saveCoins();
        }
    }

    public synchronized boolean spendCoins(int valueRequired) {
        loadCoins();
        if (canAfford(valueRequired)) {
            coins -= valueRequired;
            saveCoins();
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean canAfford(int valueRequired) {
        // Negative costs are never affordable, so spendCoins cannot be used to add coins.
        return (valueRequired >= 0) && (valueRequired <= coins);
    }

    public synchronized void saveCoins() {
        SharedPreferences.Editor walletEditor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        walletEditor.putInt(coinsKey, coins);
        walletEditor.apply();
    }

    public synchronized int getCoins() {
        return coins;
    }
}
