// Stand-in for Minecraft's Player: profile, game mode, inventory and hands, and experience kept
// consistent as level, progress and total points.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();

    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private GameType gameMode = GameType.SURVIVAL;

    public Player(Level level, GameProfile profile) {
        super(level, profile.id());
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND_SLOT);
    }

    /** Points needed to go from level to level + 1. */
    private static int xpNeededFor(int level) {
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        return level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    public int getXpNeededForNextLevel() {
        return xpNeededFor(experienceLevel);
    }

    /** Keeps the progress within the level and recounts the total. */
    public void giveExperienceLevels(int levels) {
        // Minecraft leaves the total as is and zeroes all three only below level 0; this stub
        // recounts it from level and progress.
        experienceLevel = Math.max(0, experienceLevel + levels);
        int total = 0;
        for (int level = 0; level < experienceLevel; level++) {
            total += xpNeededFor(level);
        }
        totalExperience = total + (int) Math.floor(experienceProgress * getXpNeededForNextLevel());
    }

    /** Adds or takes points, crossing level boundaries; the total never goes below zero. */
    public void giveExperiencePoints(int points) {
        int remaining = Math.max(0, totalExperience + points);
        totalExperience = remaining;
        experienceLevel = 0;
        while (remaining >= getXpNeededForNextLevel()) {
            remaining -= getXpNeededForNextLevel();
            experienceLevel++;
        }
        // The smallest progress whose product with the level's points is not below the remainder,
        // so reading it back as floor(progress * needed) gives the remainder exactly.
        experienceProgress = remaining / (float) getXpNeededForNextLevel();
        while (experienceProgress * getXpNeededForNextLevel() < remaining) {
            experienceProgress = Math.nextUp(experienceProgress);
        }
    }
}
