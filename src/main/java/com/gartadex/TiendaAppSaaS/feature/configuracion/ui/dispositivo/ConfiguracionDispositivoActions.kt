/*
 * Bundles the device-settings screen callbacks into one value; every handler defaults to a no-op,
 * so a caller sets only those it handles.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode

data class ConfiguracionDispositivoActions(
    val onDraft: (PreferenciasDispositivoDraft) -> Unit = {},
    val onVolumen: (NivelVolumen) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onReintentarEmpresa: () -> Unit = {},
    val onModoTema: (ThemeMode) -> Unit = {},
    val onDismissFeedback: () -> Unit = {},
)
