/*
 * Declares an empty class with no fields or methods.
 */
package project.makura.learnwithkepi.fragment;

public class NoteFragment  {
}
