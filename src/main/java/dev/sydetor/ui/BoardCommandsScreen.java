/*
 * Lets the player edit five command templates kept in FunctionBoardConfig. init fills one edit box
 * per template, from the config on the first build and from the previous boxes on later builds, so
 * typed text survives a resize. Save renders each template with sample placeholders through
 * BoardCommands. Only when none of them throws are the stripped values written to the config,
 * saved through JsonStorage and the parent screen restored. An IllegalArgumentException leaves the
 * config untouched and its message is drawn in the panel.
 */
package dev.sydetor.ui;

import dev.sydetor.board.BoardCommands;
import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BoardCommandsScreen extends Screen {
    private final Screen parent; private final FunctionBoardConfig config; private final JsonStorage storage;
    /**
     * Labels match fields by index, and init and save read and write the config values in this
     * same index order.
     */
    private final EditBox[] fields = new EditBox[5]; private final String[] labels = {"View homes", "Add home \u00b7 {name}", "Create auction \u00b7 {price}", "Own listings \u00b7 set server command", "Visit favourite \u00b7 {name}"};
    private String error = "";
    public BoardCommandsScreen(Screen parent, FunctionBoardConfig config, JsonStorage storage){super(Component.literal("Board Commands"));this.parent=parent;this.config=config;this.storage=storage;}
    /**
     * The panel is at most 400 wide, with an 8 px margin on each side on narrow screens: width 300
     * gives a 284 px panel at left 8. Its 298 px height is also hard-coded in the background.
     */
    private int panelW(){return Math.min(400,this.width-16);} private int left(){return (this.width-panelW())/2;} private int top(){return (this.height-298)/2;}
    @Override public boolean isPauseScreen(){return false;}
    @Override public void onClose(){minecraft.gui.setScreen(this.parent);}
    @Override protected void init(){
        String[] values={config.viewHomesCommand,config.setHomeCommand,config.createAuctionCommand,config.viewOwnListingsCommand,config.visitHomeCommand};
        // The boxes sit 40 px apart and have no border, so they draw inside the 22 px frames
        // painted at top()+52+i*40. A null config value becomes empty text.
        for(int i=0;i<fields.length;i++){String value=fields[i]==null?values[i]:fields[i].getValue();fields[i]=addRenderableWidget(new EditBox(this.font,left()+20,top()+57+i*40,panelW()-40,12,Component.literal(labels[i])));fields[i].setBordered(false);fields[i].setMaxLength(256);fields[i].setValue(value==null?"":value);}
        addRenderableWidget(MixelButton.styled(Component.literal("Cancel"),b->onClose()).ghost().icon("").bounds(left()+14,top()+266,76,20).build());
        addRenderableWidget(MixelButton.styled(Component.literal("Save"),b->save()).primary().icon("✓").accent(MixelTheme.GOLD).bounds(left()+panelW()-90,top()+266,76,20).build());
        setInitialFocus(fields[3]);
    }
    // Each template is rendered with sample values first so invalid ones fail before anything is stored.
    private void save(){try{BoardCommands.render(fields[0].getValue(),Map.of());BoardCommands.render(fields[1].getValue(),Map.of("name","Example"));BoardCommands.render(fields[2].getValue(),Map.of("price","100"));if(!fields[3].getValue().isBlank())BoardCommands.render(fields[3].getValue(),Map.of());BoardCommands.render(fields[4].getValue(),Map.of("name","Example"));config.viewHomesCommand=fields[0].getValue().strip();config.setHomeCommand=fields[1].getValue().strip();config.createAuctionCommand=fields[2].getValue().strip();config.viewOwnListingsCommand=fields[3].getValue().strip();config.visitHomeCommand=fields[4].getValue().strip();config.save(storage);onClose();}catch(IllegalArgumentException exception){error=exception.getMessage();}}
    @Override public void extractBackground(GuiGraphicsExtractor g,int mx,int my,float delta){MixelTheme.backdrop(g,this.width,this.height);MixelTheme.panel(g,left(),top(),panelW(),298,MixelTheme.GOLD);}
    /**
     * Labels, frames and the error line are painted before super draws the widgets, so the edit
     * boxes appear on top of their frames.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float delta){g.text(this.font,"Board Commands",left()+14,top()+15,MixelTheme.TEXT,false);for(int i=0;i<fields.length;i++){UiRenderer.small(g,this.font,labels[i],left()+14,top()+42+i*40,0xFFA9B6BB);UiRenderer.field(g,left()+14,top()+52+i*40,panelW()-28,22,fields[i].isFocused(),false);}UiRenderer.small(g,this.font,UiRenderer.clipSmall(this.font,error,panelW()-28),left()+14,top()+246,0xFFFFB45C);super.extractRenderState(g,mx,my,delta);}
}
