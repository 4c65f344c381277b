/*
 * Declares an empty interface with no nested types or members.
 */
package br.com.obtevo.golmob.ui.championships.pages.phaseDetail

interface PhaseDetailContract {
}
