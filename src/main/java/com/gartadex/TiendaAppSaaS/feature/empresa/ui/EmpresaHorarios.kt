package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.stateDescription
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota

// Piezas que la pantalla de Empresa llama y que no existían en ninguna parte.

/** Un día de la semana con su horario de servicio. */
internal data class HorarioDia(val diaSemana: String, val abierto: Boolean, val horaInicio: String, val horaFin: String)

private val NOMBRES_DIAS = listOf("Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo")

/** Los siete días (1 = lunes) con la franja principal, o cerrados si no están en horarioDias. */
internal val EmpresaPerfilResponse.horariosSemanales: List<HorarioDia>
    get() {
        val dias = horarioDias?.toSet() ?: (1..7).toSet()
        return NOMBRES_DIAS.mapIndexed { i, nombre ->
            HorarioDia(nombre, (i + 1) in dias, hora12(horarioInicio1) ?: "—", hora12(horarioFin1) ?: "—")
        }
    }

/** Indicación de ayuda de un elemento (en escritorio queda como descripción de su estado). */
internal fun SemanticsPropertyReceiver.webTooltip(texto: String) {
    stateDescription = texto
}

/** Imagen de portada que llena su caja. */
@Composable
internal fun EmpresaBannerImagen(urlPortada: String?) {
    AppImagenRemota(
        url = urlPortada,
        contentDescription = "Portada de la empresa",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}
