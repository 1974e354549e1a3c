/*
 * Shows a one-field prompt. Its text goes through a normaliser from the caller, then to a submit
 * predicate along with an optional favourite flag. A true result clears the screen entirely
 * instead of returning to a parent. A false result shows a generic failure line, and an
 * IllegalArgumentException from either function shows its own message instead. Enter and the
 * confirm button take the same path.
 */
package dev.sydetor.ui;

import java.util.function.BiPredicate;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class BoardInputScreen extends Screen {
    private final String label, confirmLabel;
    private final Function<String,String> normalize;
    /**
     * Receives the normalised text and the favourite flag; the boolean it returns decides whether
     * the prompt closes.
     */
    private final BiPredicate<String,Boolean> submit;
    private final boolean offerFavourite;
    /**
     * Held in a field rather than in a widget so the toggle state survives rebuildWidgets.
     */
    private boolean favourite;
    private EditBox input;
    private String error="";
    public BoardInputScreen(String title,String label,String confirmLabel,Function<String,String> normalize,boolean offerFavourite,BiPredicate<String,Boolean> submit){super(Component.literal(title));this.label=label;this.confirmLabel=confirmLabel;this.normalize=normalize;this.offerFavourite=offerFavourite;this.submit=submit;}
    private int panelWidth(){return Math.min(330,this.width-20);} private int left(){return (this.width-panelWidth())/2;} private int top(){return (this.height-164)/2;}
    @Override public boolean isPauseScreen(){return false;}
    /**
     * Reads the old box before replacing it. The favourite toggle calls rebuildWidgets, which runs
     * init again and would otherwise wipe the typed text.
     */
    @Override protected void init(){String value=input==null?"":input.getValue();int x=left(),y=top(),w=panelWidth();input=addRenderableWidget(new EditBox(this.font,x+20,y+61,w-40,12,Component.literal(label)));input.setBordered(false);input.setMaxLength(80);input.setValue(value);if(offerFavourite)addRenderableWidget(MixelButton.styled(Component.literal("Save as favourite"),b->{favourite=!favourite;rebuildWidgets();}).toggle(favourite).icon("☆").bounds(x+14,y+89,w-28,20).build());
        addRenderableWidget(MixelButton.styled(Component.literal("Cancel"),b->onClose()).ghost().icon("").bounds(x+14,y+132,74,20).build());addRenderableWidget(MixelButton.styled(Component.literal(confirmLabel),b->confirm()).primary().icon("✓").accent(MixelTheme.GOLD).bounds(x+w-144,y+132,130,20).build());setInitialFocus(input);}
    private void confirm(){try{String value=normalize.apply(input.getValue());if(submit.test(value,favourite))minecraft.gui.setScreen(null);else error="Command unavailable or misconfigured.";}catch(IllegalArgumentException exception){error=exception.getMessage();}}
    /**
     * Confirmation keys submit and are consumed, so the edit box never receives them.
     */
    @Override public boolean keyPressed(KeyEvent event){if(event.isConfirmation()){confirm();return true;}return super.keyPressed(event);}
    /**
     * The 164 px height here must match top(). The error line is skipped while it is blank.
     */
    @Override public void extractBackground(GuiGraphicsExtractor g,int mouseX,int mouseY,float delta){MixelTheme.backdrop(g,this.width,this.height);MixelTheme.panel(g,left(),top(),panelWidth(),164,MixelTheme.GOLD);}    @Override public void extractRenderState(GuiGraphicsExtractor g,int mouseX,int mouseY,float delta){int x=left(),y=top(),w=panelWidth();g.text(this.font,getTitle(),x+14,y+15,MixelTheme.TEXT,false);UiRenderer.small(g,this.font,label,x+14,y+43,0xFFA9B6BB);UiRenderer.field(g,x+14,y+56,w-28,22,input.isFocused(),false);if(!error.isBlank())UiRenderer.small(g,this.font,UiRenderer.clipSmall(this.font,error,w-28),x+14,y+116,0xFFFFB45C);super.extractRenderState(g,mouseX,mouseY,delta);}
}
