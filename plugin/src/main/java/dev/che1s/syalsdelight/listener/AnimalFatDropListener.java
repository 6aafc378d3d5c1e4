/*
 * On each uncancelled entity death, asks the drop policy for an amount using a fresh random value.
 * When the amount is positive, it builds the animal fat item through CraftEngine and appends it to
 * the event's drops. The item definition is looked up on every event, so drops begin once
 * CraftEngine has registered the item; until then one warning is logged. A built stack is checked
 * to be the real custom item before it is added.
 */
package dev.che1s.syalsdelight.listener;

import dev.che1s.syalsdelight.config.AnimalFatDropPolicy;
import dev.che1s.syalsdelight.util.AddonLang;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import net.momirealms.craftengine.bukkit.item.BukkitItemDefinition;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

/** Adds validated animal fat to the drops of supported creature deaths. */
public final class AnimalFatDropListener implements Listener {

    public static final String ANIMAL_FAT_ID = "syals_delight:animal_fat";

    private static final Key ANIMAL_FAT_KEY = Key.of(ANIMAL_FAT_ID);

    private final AnimalFatDropPolicy policy;
    private final Logger logger;
    /**
     * Limits the "not ready" warning to one log line per listener instance, however many deaths
     * happen before the item exists.
     */
    private final AtomicBoolean warnedMissingItem = new AtomicBoolean();

    public AnimalFatDropListener(AnimalFatDropPolicy policy, Logger logger) {
        this.policy = policy;
        this.logger = logger;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        // The enum name, such as "COW", matches the upper-cased names the policy stores.
        int amount = policy.rollAmount(event.getEntity().getType().name(), ThreadLocalRandom.current().nextDouble());
        if (amount <= 0) {
            return;
        }

        BukkitItemDefinition definition = CraftEngineItems.byId(ANIMAL_FAT_KEY);
        if (definition == null) {
            if (warnedMissingItem.compareAndSet(false, true)) {
                logger.warning(AddonLang.get("plugin.content-not-ready", "CraftEngine 物品尚未就绪，动物脂肪掉落暂不执行。"));
            }
            return;
        }

        ItemStack item = definition.buildBukkitItem();
        // This warning has no once-only guard, so it repeats on every death that produces an
        // invalid stack.
        if (!isValidAnimalFat(item)) {
            logger.warning(AddonLang.get("plugin.animal-fat-output-invalid", "无法构建 syals_delight:animal_fat，已跳过本次额外掉落。"));
            return;
        }
        // Overrides whatever stack size the definition built with the rolled amount.
        item.setAmount(amount);
        event.getDrops().add(item);
    }

    static boolean isValidAnimalFat(ItemStack item) {
        // Rejects null, air, barrier and empty stacks, and any stack whose CraftEngine id is not
        // the animal fat key.
        return item != null && item.getType() != Material.AIR && item.getType() != Material.BARRIER
                && item.getAmount() > 0
                && ANIMAL_FAT_KEY.equals(CraftEngineItems.getCustomItemId(item));
    }
}
