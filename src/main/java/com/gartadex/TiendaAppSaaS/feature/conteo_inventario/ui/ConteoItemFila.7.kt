package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

// Sample rows in each count state, shared by the light and dark previews.
@Composable
private fun ItemsEjemplo() {
    // Each record's difference is counted minus system: 8 - 10 = -2, 12 - 10 = 2, 10 - 10 = 0. The
    // list covers a shortage, a surplus and an exact match.
    val registros = listOf(
        ConteoRegistroResponse(1L, 1L, 1L, "Admin Desktop", 10, 8, -2, "Conteo al azar", null, "2026-07-14T09:05:00"),
        ConteoRegistroResponse(2L, 1L, 2L, "Admin Desktop", 10, 12, 2, "Conteo al azar", null, "2026-07-14T09:10:00"),
        ConteoRegistroResponse(3L, 1L, 3L, "Admin Desktop", 10, 10, 0, "Conteo al azar", null, "2026-07-14T09:20:00"),
    )
    Column(
        modifier = Modifier
            .width(500.dp)
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // remember keeps the same empty lambda instance across recompositions.
        ConteoItemEnConteoCard(
            item = itemEjemplo(
                id = 2,
                "Sopa instantánea camarón",
                "EN_CONTEO",
                registros = registros
            ),
            null,
            ConteoItemContexto(),
            ConteoItemAcciones(),
            true,
            remember { {} }
        )
        // One record with registrosColapsados and puedeExpandirRegistros set previews the
        // collapsed case.
        ConteoItemEnConteoCard(
            item = itemEjemplo(
                id = 3,
                "Detergente en polvo 1kg",
                "EN_CONTEO",
                registros = registros.take(1)
            ),
            null,
            ConteoItemContexto(registrosColapsados = true, puedeExpandirRegistros = true),
            ConteoItemAcciones(),
            false,
            remember { {} }
        )
        // Passes no records or quantities, so it relies on itemEjemplo's defaults.
        ConteoItemFila(
            item = itemEjemplo(1, "Coca-Cola 600ml", "EN_CONTEO"),
            null,
            ConteoItemContexto(),
            ConteoItemAcciones(),
        )
        // Equal quantities give a difference of 0, which fits the CUADRADO state.
        ConteoItemFila(
            item = itemEjemplo(
                id = 4,
                "Azúcar blanca 5lb",
                "CUADRADO",
                registros = registros.take(2),
                cantidadSistema = "27",
                cantidadContada = "27",
                diferencia = "0",
                hora = "09:14"
            ),
            null,
            ConteoItemContexto(),
            ConteoItemAcciones(),
        )
        // Difference is 52 - 56 = -4, which fits the CON_DIFERENCIA state.
        ConteoItemFila(
            item = itemEjemplo(
                id = 5,
                "Aceite vegetal 800ml",
                "CON_DIFERENCIA",
                registros = registros,
                cantidadSistema = "56",
                cantidadContada = "52",
                diferencia = "-4",
                hora = "09:20"
            ),
            null,
            ConteoItemContexto(),
            ConteoItemAcciones(),
        )
        // Difference is 27 - 20 = 7. This is the only sample row built with esEditable = false.
        ConteoItemFila(
            item = itemEjemplo(
                id = 6,
                "Papel higiénico x4",
                "AJUSTADO",
                registros = registros.take(2),
                cantidadSistema = "20",
                cantidadContada = "27",
                diferencia = "7",
                hora = "09:30"
            ),
            null,
            ConteoItemContexto(esEditable = false),
            ConteoItemAcciones(),
        )
    }
}
