package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import kotlinx.datetime.LocalDate

/**
 * Shared sample for every preview: six rows covering each estado, one with no cliente, and one
 * marked vencida because its vence of 2026-11-03 falls before the fixed hoy of 2026-11-06.
 */
private fun cotizacionesEjemplo(): CotizacionesUiState {
  val pageSize = 20
  // Must match the six rows listed below; with pageSize 20 this fits on one page, which is why
  // totalPages is 1.
  val totalElements = 6
  return CotizacionesUiState(
    cargando = true,
    pagina =
      PageResponse(
        content =
          listOf(
            resumenEjemplo(12, "Ferretería El Martillo", total = "500.00"),
            // Esquina cara: un borrador puede no tener cliente todavía.
            resumenEjemplo(11, null, total = "85.50", estado = "BORRADOR", vence = null),
            resumenEjemplo(10, "Farmacia La Cruz", total = "640.00", estado = "ACEPTADA"),
            // Esquina cara: cotización ENVIADA con su fecha de vencimiento encima.
            resumenEjemplo(
              9,
              "Tienda El Sol",
              total = "120.00",
              estado = "ENVIADA",
              vence = "2026-11-03",
              vencida = true,
            ),
            resumenEjemplo(8, "Distribuidora El Centenario", total = "2350.00", estado = "CONVERTIDA"),
            resumenEjemplo(7, "Panadería San José", total = "75.00", estado = "ANULADA"),
          ),
        totalElements = totalElements.toLong(),
        totalPages = 1,
        size = pageSize,
        empty = false,
      ),
    // Fecha fija para que el preview no dependa del reloj.
    hoy = LocalDate(2026, 11, 6),
  )
}

@Preview(name = "Cotizaciones", widthDp = 1280, heightDp = 800)
@Composable
private fun CotizacionesPreview() {
  TiendaAppSaaSTheme {
    CotizacionesContent(state = cotizacionesEjemplo(), actions = CotizacionesActions())
  }
}

@Preview(name = "Cotizaciones oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun CotizacionesOscuroPreview() {
  TiendaAppSaaSTheme(ThemeMode.DARK) {
    CotizacionesContent(state = cotizacionesEjemplo(), actions = CotizacionesActions())
  }
}

@Preview(name = "Cotizaciones sin resultados", widthDp = 1280, heightDp = 700)
@Composable
private fun CotizacionesVaciasPreview() {
  TiendaAppSaaSTheme {
    // Only pagina is replaced, so hoy and the other fields stay as in the sample; the count, pages
    // and empty flag all match the empty list.
    CotizacionesContent(
      state =
        cotizacionesEjemplo()
          .copy(
            pagina =
              PageResponse(
                content = emptyList(),
                totalElements = 0,
                totalPages = 0,
                size = 20,
                empty = true,
              )
          ),
      actions = CotizacionesActions(),
    )
  }
}

@Preview(name = "Cotizaciones con filtros", widthDp = 1280, heightDp = 700)
@Composable
private fun CotizacionesFiltrosPreview() {
  TiendaAppSaaSTheme {
    CotizacionesContent(state = cotizacionesEjemplo(), actions = CotizacionesActions())
  }
}
