/*
 * Suspends until the repository returns the current notice list, adding no handling of its own.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

private suspend fun AvisosViewModel.listarAvisos(): List<Aviso> = repository.listar()
