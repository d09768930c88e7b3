// Stand-in for the host framework's javax.baja.ui.CommandArtifact (the host is not part of this repository).
package javax.baja.ui;

/** What a command leaves behind when it has run, for the shell's undo list. */
public interface CommandArtifact
{
}
