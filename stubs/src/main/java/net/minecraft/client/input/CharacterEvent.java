// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    /** Control characters and the section sign are not allowed in chat. */
    public boolean isAllowedChatCharacter() { return codepoint != 167 && codepoint >= 32 && codepoint != 127; }
    public String codepointAsString() { return Character.toString(codepoint); }
}
