/*
 * Drives the Trade plug-in end to end through StubServer. start builds a fresh server from the
 * compiled classes and seeds alice and bob. Each test then types console lines through run and
 * checks either the last chat line, with told, or the slot-order listing from server.inventory.
 * Some tests edit live stacks through contents between commands, to split items across slots or to
 * make the plug-in's stock checks fail. Trade.removeInventoryItems is also called directly as a
 * static helper.
 */
package btym;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubserver.StubServer;

/** Runs the plug-in as the stand-in server loads it from the build's output. */
class TradeTest {
	StubServer server;

	@BeforeEach
	void start() throws Exception {
		// Loads plugin.yml and the Trade class from the compiled output folder, so the plug-in
		// must be built before these tests run; a new server per test keeps players and
		// inventories from leaking between tests.
		server = new StubServer(Paths.get("target/classes"));
		// Each join must come before its give, because give looks the player up by name; this
		// leaves alice with one stack of 10 diamonds and bob with one stack of 5 gold ingots.
		run("join alice", "join bob", "give alice diamond 10", "give bob gold_ingot 5");
	}

	void run(String... lines){
		for(String line : lines) server.run(line);
	}

	/** The last message the player was told, without colours. */
	String told(String name){
		List<String> messages = server.getPlayerExact(name).messages;
		// Fails with an index error if the player has never been sent a message.
		return messages.get(messages.size() - 1).replaceAll("\u00a7.", "");
	}

	/**
	 * The array is a copy, but its elements are the player's live stacks, so setAmount on one
	 * changes the inventory the plug-in sees.
	 */
	ItemStack[] contents(String name){
		return server.getPlayerExact(name).getInventory().getContents();
	}

	@Test
	void serverLoadsAndEnablesTrade() throws Exception {
		List<String> logged = new ArrayList<String>();
		// ArrayList.add returns true, so the filter records each message and still lets it be
		// logged; the logger is global, so the filter stays set for later tests in the same run.
		Logger.getLogger("qTrade").setFilter(record -> logged.add(record.getMessage()));
		// A second server is built because the one from start loaded before the filter was set.
		assertInstanceOf(Trade.class, new StubServer(Paths.get("target/classes")).plugin);
		assertEquals(List.of("qTrade loaded - plugin by Fennick"), logged);
	}

	@Test
	void tradeSwapsItems(){
		// Worked case: 10 plus 60 diamonds fill slot 0 to 64 and put 6 in slot 1; cutting slot 0
		// to 4 leaves 10 split as 4 and 6, so trading 8 must draw from two stacks.
		run("give alice diamond 60");
		contents("alice")[0].setAmount(4);
		run("alice /trade bob diamond 8");
		assertEquals("alice wishes to trade 8 of item \"DIAMOND\". /offer [item ID] [amount] or type /tno to cancel the trade.", told("bob"));
		refused("bob /tyes", "You have no pending offers.");
		run("bob /offer gold_ingot 3");
		assertEquals("bob has offered 3 of item \"GOLD_INGOT\". Accept? /tyes or /tno", told("alice"));
		run("alice /tyes");
		assertEquals("Trade successfully completed!", told("alice"));
		assertEquals("Trade successfully completed!", told("bob"));
		// The listing follows slot order, so gold coming first shows that slot 0 was emptied and
		// then took the 3 gold ingots.
		assertEquals("3 GOLD_INGOT, 2 DIAMOND", server.inventory("alice"));
		assertEquals("2 GOLD_INGOT, 8 DIAMOND", server.inventory("bob"));
		// 9999 diamonds fill every free slot, and run drops the surplus by ignoring addItem's
		// leftovers; giving away 1 of 3 gold frees no slot, so bob's 8 diamonds must end up in
		// server.dropped.
		run("give alice diamond 9999", "bob /trade alice diamond 8", "alice /offer gold_ingot 1", "bob /tyes");
		assertEquals(8, server.dropped.get(0).getAmount());
	}

	@Test
	void tnoCancelsTrade(){
		run("alice /trade bob diamond 4", "bob /offer gold_ingot 3", "alice /tno");
		assertEquals("Trade successfully cancelled!", told("alice"));
		assertEquals("The trade has been cancelled.", told("bob"));
		run("alice /tyes");
		assertEquals("You have no pending offers.", told("alice"));
		assertEquals("10 DIAMOND", server.inventory("alice"));
	}

	@Test
	void qtradeShowsCredits(){
		run("alice /qtrade");
		assertEquals("qTrade  is created and developed by Fennick (QRST/rowanfield)", told("alice"));
	}

	@Test
	void removeInventoryItemsTakesOnlyTheAmount(){
		run("give alice diamond 118");
		// 10 plus 118 diamonds are two full stacks of 64, so taking 64 must remove exactly one
		// stack and leave the other whole.
		Trade.removeInventoryItems(server.getPlayerExact("alice").getInventory(), Material.DIAMOND, 64);
		assertEquals("64 DIAMOND", server.inventory("alice"));
		run("give alice diamond 64");
		// Now 4 and 64 diamonds sit in two stacks; removing 8 must clear the 4-stack, which would
		// otherwise be listed as 0 DIAMOND, and take 4 from the other.
		contents("alice")[0].setAmount(4);
		Trade.removeInventoryItems(server.getPlayerExact("alice").getInventory(), new ItemStack(Material.DIAMOND, 8));
		assertEquals("60 DIAMOND", server.inventory("alice"));
	}

	void refused(String line, String message){
		run(line);
		// The first word of the line is the player who typed it, and the whole line is the
		// assertion message, showing which step failed.
		assertEquals(message, told(line.split(" ")[0]), line);
	}

	@Test
	void tradeRefused(){
		refused("alice /trade bob diamond", "Invalid input.");
		refused("alice /trade bob diamond x", "Invalid input.");
		refused("alice /trade bob diamond 66", "You may only trade one stack at a time.");
		refused("alice /trade bob diamond 65", "An error occurred. Please make sure that the items you're trading are all in one stack.");
		refused("alice /trade carol diamond 4", "You cannot trade with that player at the moment.");
		refused("alice /trade alice diamond 4", "You cannot trade with that player at the moment.");
		refused("alice /trade bob diamond 11", "You do not have enough of that item.");
		// nothing is no material, so matchMaterial gives null; the expected answer is the same as
		// for too few items.
		refused("alice /trade bob nothing 4", "You do not have enough of that item.");
		// Joining again keeps bob's existing player object but moves him to a world named nether.
		run("join bob nether");
		refused("alice /trade bob diamond 4", "You cannot trade with that player at the moment.");
	}

	@Test
	void offerRefused(){
		refused("bob /offer gold_ingot 3", "You have no pending trade requests.");
		run("alice /trade bob diamond 4");
		refused("bob /offer gold_ingot 6", "You don't have enough of this item.");
		refused("bob /offer nothing 3", "You don't have enough of this item.");
	}

	@Test
	void tyesCancelsWhenItemsMissing(){
		run("alice /trade bob diamond 4", "bob /offer gold_ingot 3");
		// Bob falls below the 3 he offered after making the offer, so acceptance must find the
		// items missing and move nothing.
		contents("bob")[0].setAmount(2);
		refused("alice /tyes", "Items missing, trade cancelled.");
		assertEquals("Items missing, trade cancelled.", told("bob"));
		assertEquals("10 DIAMOND", server.inventory("alice"));
		assertEquals("2 GOLD_INGOT", server.inventory("bob"));
	}

	@Test
	void tyesCancelsInAnotherWorld(){
		run("alice /trade bob diamond 4", "bob /offer gold_ingot 3", "join bob nether");
		refused("alice /tyes", "You must be in the same world. Trade cancelled.");
		assertEquals("You must be in the same world. Trade cancelled.", told("bob"));
	}

	@Test
	void withoutPermissionRefused(){
		// Clearing the set removes the plugin.yml defaults copied at join, so every command must
		// be refused.
		server.getPlayerExact("bob").permissions.clear();
		for(String command : new String[]{"trade alice diamond 1", "offer diamond 1", "tyes", "tno"}){
			refused("bob /" + command, "You do not have permission to use this command.");
		}
	}
}
