/*
 * The Companion settings that the board's settings action opens. Its General page leads to the
 * board command templates and the favourite homes, each opened with this screen as its parent so
 * Done or Cancel comes back here.
 */
package dev.sydetor.ui;

import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A fixed 260 × 150 panel centred in the window. left and top are recomputed from the current size
 * on each use, so the layout follows a resize.
 */
public final class SettingsScreen extends Screen {
    private final FunctionBoardConfig config; private final JsonStorage storage;
    public SettingsScreen(FunctionBoardConfig config, JsonStorage storage){super(Component.literal("Companion Settings"));this.config=config;this.storage=storage;}
    private int left(){return (this.width-260)/2;} private int top(){return (this.height-150)/2;}
    @Override public boolean isPauseScreen(){return false;}
    @Override protected void init(){int x=left(),y=top();
        // Its press does nothing. It is always selected to mark the page that is shown.
        addRenderableWidget(MixelButton.styled(Component.literal("General"),b->{}).selected(true).bounds(x+14,y+36,80,20).build());
        // The child screen receives this screen as its parent, together with the shared config and
        // storage it edits.
        addRenderableWidget(MixelButton.styled(Component.literal("Board commands"),b->minecraft.gui.setScreen(new BoardCommandsScreen(this,config,storage))).icon("☰").alignLeft().accent(MixelTheme.GOLD).bounds(x+14,y+66,232,22).build());
        addRenderableWidget(MixelButton.styled(Component.literal("Favourite homes"),b->minecraft.gui.setScreen(new FavouriteHomesScreen(this,config,storage))).icon("☆").alignLeft().accent(MixelTheme.GREEN).bounds(x+14,y+94,232,22).build());
        // Calls onClose, which this class leaves as the Screen default.
        addRenderableWidget(MixelButton.styled(Component.literal("Done"),b->onClose()).ghost().bounds(x+176,y+124,70,20).build());}
    /**
     * Draws the panel at the same left and top that init used, so the buttons sit inside it.
     */
    @Override public void extractBackground(GuiGraphicsExtractor g,int mx,int my,float delta){MixelTheme.backdrop(g,this.width,this.height);MixelTheme.panel(g,left(),top(),260,150,MixelTheme.CYAN);}
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float delta){g.text(this.font,"Companion Settings",left()+14,top()+15,MixelTheme.TEXT,false);super.extractRenderState(g,mx,my,delta);}
}
