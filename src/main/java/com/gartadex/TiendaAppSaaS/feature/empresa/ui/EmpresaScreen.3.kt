package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaDetalle
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaUiState

// Left-hand panel of the company screen: a scrollable column with the hero card and the list of
// section actions, each shown only when its feature flag or role allows it.
@Composable
private fun PanelIzquierdo(
    state: EmpresaUiState,
    viewModel: EmpresaViewModel,
    conMiPlan: Boolean,
    conInventario: Boolean,
    conVentas: Boolean,
    conTicket: Boolean,
    conFel: Boolean,
    modifier: Modifier,
) {
    // perfil may be null; in that case the FEL row stays hidden because usaFEL is compared to
    // true, not just read.
    val perfil = state.perfil
    // verticalScroll comes before padding, so the padding sits inside the scrolled content and
    // moves with it instead of staying fixed at the edges.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(Dimens.SpaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        // Each click lambda is wrapped in remember(viewModel), so the same instance is kept across
        // recompositions and rebuilt only when the view model changes.
        EmpresaHeroCard(
            perfil = perfil,
            puedeEditar = viewModel.puedeEditar,
            onEditarLogo = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.LOGO) } },
            onEditarPortada = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.PORTADA) } },
        )

        // Tighter 2.dp spacing keeps the action rows together as one list, apart from the larger
        // gap around the hero card.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The information row is the only action shown without edit rights. Only one row
                // is highlighted at a time because state.detalle holds a single value.
                AccionFila(
                    titulo = "Información de la empresa",
                    icono = AppIcons.Business,
                    subtitulo = "Datos, contacto, horario y color",
                    seleccionado = state.detalle == EmpresaDetalle.INFO,
                    onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.INFO) } },
                )
                // Every row below needs puedeEditar. The vertical flags and admin role are only
                // checked once this is true.
                if (viewModel.puedeEditar) {
                    AccionFila(
                        titulo = "Editar información",
                        icono = AppIcons.Edit,
                        subtitulo = "Datos fiscales, contacto y horario",
                        seleccionado = state.detalle == EmpresaDetalle.EDITAR,
                        onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.EDITAR) } },
                    )
                    // Config por vertical: solo el submenú que corresponda al negocio.
                    if (conInventario) {
                        AccionFila(
                            titulo = "Configuración de inventario",
                            icono = AppIcons.Inventory2,
                            subtitulo = "Costeo, stock y alertas",
                            seleccionado = state.detalle == EmpresaDetalle.CONFIG_INVENTARIO,
                            onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.CONFIG_INVENTARIO) } },
                        )
                    }
                    if (conTicket) {
                        AccionFila(
                            titulo = "Configuración de ticket",
                            icono = AppIcons.ReceiptLong,
                            subtitulo = "Formato e impresión del ticket",
                            seleccionado = state.detalle == EmpresaDetalle.CONFIG_TICKET,
                            onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.CONFIG_TICKET) } },
                        )
                    }
                    if (conVentas) {
                        AccionFila(
                            titulo = "Configuración de ventas",
                            icono = AppIcons.ShoppingCart,
                            subtitulo = "Carrito, cobro, precios y sincronización",
                            seleccionado = state.detalle == EmpresaDetalle.CONFIG_VENTAS,
                            onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.CONFIG_VENTAS) } },
                        )
                    }
                    // Facturación electrónica solo si la empresa la usa y conFel está activo.
                    if (conFel && perfil?.usaFEL == true) {
                        AccionFila(
                            titulo = "Facturación electrónica",
                            icono = AppIcons.Description,
                            subtitulo = "Estado de tu activación FEL",
                            seleccionado = state.detalle == EmpresaDetalle.FACTURACION_ELECTRONICA,
                            onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.FACTURACION_ELECTRONICA) } },
                        )
                    }
                    // Needs both admin role and conMiPlan. Being nested here, an admin without
                    // puedeEditar never sees it.
                    if (viewModel.esAdmin && conMiPlan) {
                        AccionFila(
                            titulo = "Mi plan y uso",
                            icono = AppIcons.Payments,
                            subtitulo = "Plan, suscripción y uso",
                            seleccionado = state.detalle == EmpresaDetalle.MI_PLAN,
                            onClick = remember(viewModel) { { viewModel.abrir(EmpresaDetalle.MI_PLAN) } },
                        )
                    }
            }
        }
    }

}
