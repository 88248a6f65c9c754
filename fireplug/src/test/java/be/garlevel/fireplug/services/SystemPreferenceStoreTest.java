package be.garlevel.fireplug.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.garlevel.fireplug.FxToolkit;
import be.garlevel.fireplug.models.iobox.Denkovi005;
import be.garlevel.fireplug.models.iobox.factory.Box;
import be.garlevel.fireplug.models.iobox.factory.NoopBox;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import stub.denkovi.DenkoviStandIn;

class SystemPreferenceStoreTest {

	@Test
	void boxesAreStoredAsJsonAndBuiltAgainForTheirType() throws Exception {
		FxToolkit.start();
		// try-with-resources closes the standIn even if an assertion fails.
		try (DenkoviStandIn.Box standIn = DenkoviStandIn.start("127.0.0.7", 18087, "secret")) {
			SystemPreferenceStore store = new SystemPreferenceStore(new ObjectMapper());
			// Reading first shows that a later setBoxes is not hidden by boxes already read.
			store.getBoxes(); // read before the boxes are saved
			// The set is a mutable HashSet, so the store receives a changeable set.
			store.setBoxes(new HashSet<>(Set.of(new Denkovi005("hall", "127.0.0.7", 18087, "secret"), new NoopBox())));
			assertEquals(2, store.getBoxes().size());

			// A fresh store has only the saved preferences to go on; sorting by identifier gives a
			// fixed order to assert on.
			List<Box> boxes = new SystemPreferenceStore(new ObjectMapper()).getBoxes().stream()
					.sorted(Comparator.comparing(Box::getIdentifier)).toList();

			assertEquals(2, boxes.size());
			// The order assumes the NoopBox's identifier sorts before "hall".
			Denkovi005 hall = assertInstanceOf(Denkovi005.class, boxes.get(1));
			assertEquals(List.of("hall", "127.0.0.7", 18087, "secret"),
					List.of(hall.getIdentifier(), hall.getIp(), hall.getPort(), hall.getPassword()));
			assertInstanceOf(NoopBox.class, boxes.get(0));

			store.clear();
			assertTrue(store.getBoxes().isEmpty());
			// A new store also finds nothing after clear, so clearing reaches the stored
			// preferences and not just this store's copy.
			assertTrue(new SystemPreferenceStore(new ObjectMapper()).getBoxes().isEmpty());
		}
	}
}
