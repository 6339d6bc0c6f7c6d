/*
 * Collects a Unit flow and sets the shared editor flag to false on every emission, closing editor
 * mode.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class CredencialDisenadorCollector(
    private val editorDelegate: MutableState<Boolean>,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        editorDelegate.value = false
    }
}
