package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Panel del cobro en curso: pago dividido, efectivo recibido, faltante o cambio,
// y el aviso para los demás métodos de pago.
@Composable
private fun CobroEnCurso(estado: EstadoPantalla, texto: Color, tenue: Color, e: Escala) {
    val ty = AppTheme.typography
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(e.d(20)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val moneda = estado.moneda
        val pago = estado.pago
        // A missing payment yields an empty list and a null received amount, so only the generic
        // message can show.
        val metodos = pago?.metodos ?: emptyList()
        val recibido = pago?.recibido
        // Un solo método en el detalle indica pago en una sola forma; más de uno, pago dividido.
        val unico = metodos.singleOrNull()?.metodo
        // Branch order matters. A split payment wins even when a received amount is present, and a
        // received amount wins over the single-method notice.
        when {
            metodos.size > 1 -> {
                AppText(
                    "Pago dividido",
                    color = texto,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.headlineSmall.tam(e, 32),
                )
                metodos.forEach { part ->
                    FilaTotal(textoMetodo(part.metodo), formatoMonto(part.monto, moneda), tenue, texto, e)
                }
            }
            recibido != null -> {
                // En abonado se muestra primero el abono de hoy.
                if (unico == "ABONADO") {
                    FilaTotal(
                        "Abono de hoy",
                        formatoMonto(metodos.first().monto, moneda),
                        tenue,
                        texto,
                        e,
                    )
                }
                FilaTotal("Efectivo recibido", formatoMonto(recibido, moneda), tenue, texto, e)
                // Solo en contado la diferencia entre el total y lo recibido es un faltante;
                // en abonado esa diferencia ya se mostró arriba como "Abono de hoy".
                val faltan = if (unico == "CONTADO") estado.totales.total - recibido else 0L
                // With a total of 10000 and 7000 received, 3000 shows as missing. At zero or
                // below, the payment's change shows instead, or nothing if it is null.
                if (faltan > 0) {
                    MontoGrande("Faltan", formatoMonto(faltan, moneda), tenue, texto, e)
                } else {
                    pago?.cambio?.let {
                        MontoGrande("Su cambio", formatoMonto(it, moneda), tenue, texto, e)
                    }
                }
            }
            // CONTADO with nothing received yet falls through to the generic message.
            unico != null && unico != "CONTADO" -> AvisoCobro(
                AppIcons.payments,
                "Pago con ${textoMetodo(unico).lowercase()}",
                texto,
                e,
            )
            else -> AvisoCobro(AppIcons.payments, "Estamos cobrando su compra", texto, e)
        }
    }
}
