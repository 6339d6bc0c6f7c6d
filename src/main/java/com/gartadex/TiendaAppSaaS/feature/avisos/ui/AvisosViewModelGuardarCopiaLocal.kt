package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.CopiaLocalAvisos

/**
 * Callers never see a save error, so a failed copy never interrupts loading.
 */
private suspend fun guardarCopiaLocal(copia: CopiaLocalAvisos, clave: String, avisos: List<Aviso>) {
    // Failures while saving the local copy are ignored.
    runCatching { copia.guardar(clave, avisos) }
}
