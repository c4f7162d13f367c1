// Stand-in for Minecraft's Level: block states and block entities by position, and game time.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A world: sparse blocks (air elsewhere) with their block entities. */
public abstract class Level {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long gameTime;
    /** The host sends the server's block changes to the client through it. */
    private Consumer<BlockPos> blockListener = pos -> {};

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void advanceTime() {
        gameTime++;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Unlike Minecraft, which returns whether the block changed and reads the flags to choose
     * neighbour and client updates, this stub returns nothing, ignores the flags and always tells
     * the listener.
     */
    public void setBlock(BlockPos pos, BlockState state, int flags) {
        states.put(pos, state);
        blockEntities.remove(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = entityBlock.newBlockEntity(pos, state);
            if (be != null) blockEntities.put(pos, be);
        }
        blockListener.accept(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Collection<BlockEntity> getBlockEntities() {
        return blockEntities.values();
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockListener.accept(pos);
    }

    public void setBlockListener(Consumer<BlockPos> listener) {
        this.blockListener = listener;
    }
}
