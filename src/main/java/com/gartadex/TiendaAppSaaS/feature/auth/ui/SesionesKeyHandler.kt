package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada

// Menú de selección con teclado: Arriba/Abajo mueven la fila seleccionada al
// oprimir la tecla (KeyDown); Enter entra a la sesión seleccionada y Escape va
// al login al soltar la tecla (KeyUp). Mientras `entrando` es true las teclas
// se consumen sin accionar nada.
internal class SesionesKeyHandler(
    private val entrando: Boolean,
    private val sesiones: List<SesionGuardada>,
    private val onEntrar: (Long) -> Unit,
    private val onIrAlLogin: () -> Unit,
    private val selectedId: MutableState<Long?>
) : Function1<KeyEvent, Boolean> {
    override operator fun invoke(evt: KeyEvent): Boolean {
        return when (evt.key) {
            Key.DirectionDown, Key.DirectionUp -> {
                // The isNotEmpty check is required because an empty list has indices 0..-1, which
                // coerceIn rejects, and sesiones[0] would throw.
                if (!entrando && evt.type == KeyEventType.KeyDown && sesiones.isNotEmpty()) {
                    val currentIndex = sesiones.indexOfFirst { it.usuarioEmpresaId == selectedId.value }
                    // If the selection matches no row (null or stale), the first press selects row
                    // 0 whatever the direction. Otherwise the index is clamped: Up on row 0 stays
                    // at 0, and Down on the last row stays there.
                    val newIndex = if (currentIndex < 0) 0
                    else (currentIndex + if (evt.key == Key.DirectionDown) 1 else -1)
                        .coerceIn(sesiones.indices)
                    selectedId.value = sesiones[newIndex].usuarioEmpresaId
                }
                // Arrows are consumed even when ignored, so they never reach other handlers.
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                if (!entrando && evt.type == KeyEventType.KeyUp) {
                    // With no selection, Enter does nothing.
                    selectedId.value?.let { onEntrar(it) }
                }
                true
            }
            Key.Escape -> {
                if (!entrando && evt.type == KeyEventType.KeyUp) {
                    onIrAlLogin()
                }
                true
            }
            else -> false
        }
    }
}
