/*
 * Manages the favourite homes stored in FunctionBoardConfig, with a paged, ordered list above and
 * a label/target form below. Clicking a row selects it by id and copies its values into the
 * drafts. Save then updates that entry, or adds a new one when none is selected, and the arrow
 * buttons reorder entries. Every change is persisted through JsonStorage at once. Most actions end
 * in rebuildWidgets, so the selection, drafts and page live in fields that init reads back.
 */
package dev.sydetor.ui;

import dev.sydetor.board.BoardCommands;
import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class FavouriteHomesScreen extends Screen {
    private final Screen parent; private final FunctionBoardConfig config; private final JsonStorage storage;
    /**
     * selected is the id of the favourite being edited, or null when the form describes a new one.
     */
    private String selected, draftLabel="", draftHome="", notice=""; private int page; private EditBox label, home;
    public FavouriteHomesScreen(Screen parent, FunctionBoardConfig config, JsonStorage storage){super(Component.literal("Favourite Homes"));this.parent=parent;this.config=config;this.storage=storage;}
    /**
     * capacity() fits 25 px rows into the space left after 165 px of header and form, so a panel
     * height of 332 gives 6 rows. Very short screens still get one row.
     */
    private int panelW(){return Math.min(410,this.width-16);} private int panelH(){return Math.min(332,this.height-16);} private int left(){return (this.width-panelW())/2;} private int top(){return (this.height-panelH())/2;} private int capacity(){return Math.max(1,(panelH()-165)/25);}
    /**
     * Clearing selected makes the next Save add a new favourite.
     */
    private void blank(){selected=null;draftLabel="";draftHome="";notice="";rebuildWidgets();}
    @Override public boolean isPauseScreen(){return false;} @Override public void onClose(){minecraft.gui.setScreen(parent);}
    /**
     * The page is clamped on every build because a removal or a resize can leave it past the end.
     * With 13 favourites and 6 rows, the last page is 12/6 = 2; an empty list gives page 0.
     */
    @Override protected void init(){int x=left(),y=top(),w=panelW(),h=panelH();var ordered=config.ordered();page=Math.clamp(page,0,Math.max(0,(ordered.size()-1)/capacity()));
        for(int i=page*capacity();i<Math.min(ordered.size(),(page+1)*capacity());i++){var favourite=ordered.get(i);int rowY=y+46+(i-page*capacity())*25;addRenderableWidget(MixelButton.styled(Component.literal(favourite.displayName),b->{selected=favourite.id;draftLabel=favourite.displayName;draftHome=favourite.homeName;notice="";rebuildWidgets();}).icon(favourite.icon).alignLeft().selected(favourite.id.equals(selected)).accent(MixelTheme.GREEN).tooltip("Target: "+favourite.homeName).bounds(x+14,rowY,w-82,22).build());
            // i is the index across all pages, so Up is disabled only on the first favourite and
            // Down only on the last. A move can carry an entry onto a neighbouring page.
            for(int direction:new int[]{-1,1}){var b=addRenderableWidget(MixelButton.styled(Component.literal(direction<0?"↑":"↓"),btn->{config.move(favourite.id,direction);config.save(storage);rebuildWidgets();}).ghost().icon(direction<0?"↑":"↓").tooltip(direction<0?"Move up":"Move down").bounds(x+w-(direction<0?62:38),rowY,22,22).build());b.active=direction<0?i>0:i+1<ordered.size();}}
        addRenderableWidget(MixelButton.styled(Component.literal("‹"),b->{page--;rebuildWidgets();}).ghost().bounds(x+w-58,y+12,20,20).build()).active=page>0;
        addRenderableWidget(MixelButton.styled(Component.literal("›"),b->{page++;rebuildWidgets();}).ghost().bounds(x+w-34,y+12,20,20).build()).active=(page+1)*capacity()<ordered.size();
        // The responders copy every keystroke into the drafts, which lets the text survive
        // rebuilds triggered by other buttons.
        int half=(w-40)/2,fy=y+h-101;label=addRenderableWidget(new EditBox(this.font,x+20,fy+5,half-12,12,Component.literal("Display label")));label.setBordered(false);label.setMaxLength(40);label.setValue(draftLabel);label.setResponder(value->draftLabel=value);home=addRenderableWidget(new EditBox(this.font,x+32+half,fy+5,half-12,12,Component.literal("Target home")));home.setBordered(false);home.setMaxLength(32);home.setValue(draftHome);home.setResponder(value->draftHome=value);
        // Remove deletes by the selected id, saves, then clears the form. It is disabled while
        // nothing is selected.
        addRenderableWidget(MixelButton.styled(Component.literal("Save"),b->save()).primary().icon("✓").accent(MixelTheme.GREEN).bounds(x+14,y+h-67,76,22).build());addRenderableWidget(MixelButton.styled(Component.literal("New"),b->blank()).icon("+").bounds(x+94,y+h-67,68,22).build());addRenderableWidget(MixelButton.styled(Component.literal("Remove"),b->{config.favourites.removeIf(f->f.id.equals(selected));config.save(storage);blank();}).danger().icon("×").bounds(x+166,y+h-67,82,22).build()).active=selected!=null;addRenderableWidget(MixelButton.styled(Component.literal("Done"),b->onClose()).ghost().icon("").bounds(x+w-84,y+h-31,70,20).build());setInitialFocus(label);}
    /**
     * A blank label falls back to the target returned by BoardCommands.homeName. When no favourite
     * matches selected, a new one is added and its id selected, so later saves update it instead
     * of adding another. An IllegalArgumentException becomes the notice, and nothing is saved.
     */
    private void save(){try{String target=BoardCommands.homeName(draftHome),name=draftLabel.isBlank()?target:draftLabel.strip();FunctionBoardConfig.Favourite existing=config.favourites.stream().filter(f->f.id.equals(selected)).findFirst().orElse(null);if(existing==null)selected=config.add(name,target).id;else{existing.displayName=name;existing.homeName=target;}config.save(storage);notice="Favourite saved locally.";rebuildWidgets();}catch(IllegalArgumentException error){notice=error.getMessage();}}
    @Override public void extractBackground(GuiGraphicsExtractor g,int mx,int my,float delta){MixelTheme.backdrop(g,this.width,this.height);MixelTheme.panel(g,left(),top(),panelW(),panelH(),MixelTheme.GREEN);}
    /**
     * The notice is clipped to w-110 so it stays clear of the Done button at the bottom right.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float delta){int x=left(),y=top(),w=panelW(),h=panelH(),half=(w-40)/2,fy=y+h-101;g.text(this.font,"Favourite Homes",x+14,y+15,MixelTheme.TEXT,false);if(config.favourites.isEmpty())UiRenderer.small(g,this.font,"No favourites yet · add one below",x+14,y+53,0xFFA9B6BB);UiRenderer.small(g,this.font,"Display label",x+14,fy-12,0xFFA9B6BB);UiRenderer.small(g,this.font,"Target home",x+26+half,fy-12,0xFFA9B6BB);UiRenderer.field(g,x+14,fy,half,22,label.isFocused(),false);UiRenderer.field(g,x+26+half,fy,half,22,home.isFocused(),false);UiRenderer.small(g,this.font,UiRenderer.clipSmall(this.font,notice,w-110),x+14,y+h-25,0xFFA9B6BB);super.extractRenderState(g,mx,my,delta);}
}
