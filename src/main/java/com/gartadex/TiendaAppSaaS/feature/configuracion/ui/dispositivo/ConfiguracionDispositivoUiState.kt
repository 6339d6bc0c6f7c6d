/*
 * Holds device-settings screen state: saved preferences beside the edited draft, printer and sound
 * flags, theme mode, and company sales configuration with loading, error and feedback text.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas

data class ConfiguracionDispositivoUiState(
    val guardado: PreferenciasDispositivoDraft = PreferenciasDispositivoDraft(),
    val draft: PreferenciasDispositivoDraft = PreferenciasDispositivoDraft(),
    val conImpresora: Boolean = true,
    val conSonido: Boolean = true,
    val modoTema: ThemeMode? = null,
    val empresa: ConfiguracionVentas? = null,
    val cargandoEmpresa: Boolean = false,
    val errorEmpresa: String? = null,
    val feedback: String? = null,
) {
    /**
     * Data-class equality compares every draft field, so undoing an edit clears the dirty flag.
     */
    val isDirty: Boolean get() = draft != guardado
}
