package com.dh.traceping.config;

import com.dh.logsdk.log.Log;
import com.dh.traceping.config.Hop.HopStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Runs one system ping for a hop and passes each parsed reply or error to processHop. A ttl of 0
 * means continuous mode; any other ttl is a single probe.
 */
public abstract class PingRunner implements Runnable {
	private Hop hop;
	private int ttl;
	private InetAddress localAddress;
	private float timeout;
	private int packetSize;
	private int count;
	private String tos;
	private String mtuMode;
	protected String lastHost;

	public PingRunner(Hop hop, int ttl, TracerConfig config) {
		this.hop = hop;
		count = config.getPingcount();
		packetSize = config.getPacketsize();
		this.ttl = ttl;
		localAddress = config.getOwnAddress();
		timeout = config.getInterval();
		tos = config.getTos();
		mtuMode = config.getDf();
	}

	/**
	 * Parse a string and return the parsed status
	 * 
	 * @param curLine
	 *            String to parse
	 * @return Status as parsed from the string (OTHER if nothing matches)
	 */
	private HopStatus parseError(String curLine) throws Exception {
		// The checks run in order, so a line naming both TTL expiry and unreachability counts as
		// TTL_EXCEEDED. "nreachable" matches both "Unreachable" and "unreachable".
		if (curLine.contains("Time to live exceeded")) {
			return HopStatus.TTL_EXCEEDED;
		} else if (curLine.contains("filtered")) {
			return HopStatus.FILTERED;
		} else if (curLine.contains("nreachable")) {
			return HopStatus.DEST_UNREACHABLE;
		} else if (curLine.contains("ping:")) {
			return HopStatus.PING_ERROR;
		} else {
			return HopStatus.OTHER;
		}
	}

	/**
	 * Classes that extend PingRunner need to process the hop this runner uses.
	 *
	 * @param hop
	 */
	public abstract void processHop(Hop hop) throws Exception;

	/**
	 * Inner class OutputReader that is capable of reading and processing ping
	 * output.
	 */
	public class OutputReader {

		BufferedReader reader;

		OutputReader(BufferedReader output) {
			reader = output;
		}

		public void readOutput() {
			String curLine;
			try {
				// Cleared on each run so the check after the loop can tell that no reply line
				// arrived.
				lastHost = null;
				while ((curLine = reader.readLine()) != null) {

					if (curLine.startsWith("From ")) {
						// error reply, e.g. "From <host> icmp_seq=1 Time to live exceeded"
						int start = curLine.indexOf(' ') + 1;
						int end = curLine.indexOf("icmp") - 1;
						if (curLine.charAt(end - 1) == ':') {
							end--;
						}//end of if
						if (curLine.indexOf('%') != -1) {
							end = curLine.indexOf('%');
						}//end of if
						lastHost = curLine.substring(start, end);
						String rest = curLine.substring(curLine.indexOf(' ', curLine.lastIndexOf('=')));

						InetAddress rep = InetAddress.getByName(lastHost);
						hop.setReplyAddress(rep);
						hop.setStatus(parseError(rest));
						processHop(hop);

						// In one-shot mode the first answer is enough, so reading stops here.
						if (ttl != 0) {
							/*
							 * Our work here is done (that was one-shot mode),
							 * skip to the end of the stream
							 */
							break;
						}//end of if
					} else if (curLine.contains("from")) {
						// echo reply, e.g. "64 bytes from <host>: icmp_seq=1 ttl=53 time=28.3 ms"
						int start = curLine.indexOf('m') + 2;
						int end = curLine.indexOf("icmp") - 1;
						if (curLine.charAt(end - 1) == ':') {
							end--;
						}//end of if
						if (curLine.indexOf('%') != -1) {
							end = curLine.indexOf('%');
						}//end of if
						lastHost = curLine.substring(start, end);

						// Only a reply from the hop's own address counts as a HIT.
						if (InetAddress.getByName(lastHost).equals(hop.getAddress())) {
							hop.setStatus(HopStatus.HIT);
						}//end of if
		
						try {
							int seqStart = curLine.indexOf("eq=") + 3;
							if (seqStart != -1) {
								hop.setSent(Integer.parseInt(curLine.substring(seqStart, curLine.indexOf(" ", seqStart))) - 1);
							}//end of if
						} catch (NumberFormatException e) {
							// Bury the exception -- it's not that important
						}
						// Takes the text between the last '=' and the last space, which is "28.3"
						// in the example above.
						double time = Double.parseDouble(curLine.substring(curLine.lastIndexOf('=') + 1,
								curLine.lastIndexOf(' ')));
						// The previous time is kept so jitter can be measured against it.
						hop.setLastTime(hop.getTime());
						hop.setTime(time);
						processHop(hop);

						if (ttl != 0) {
							break;
						}//end of if
					} else if (curLine.contains("ping statistics")) {
						break;// no need to deal with this line
					} else if (curLine.contains("PING") || curLine.isEmpty()) {
						// header line or blank line, nothing to do
					} else {
						/*
						 * If the reply line has been unparsed, just add the
						 * problem the Hop
						 */
						System.out.println("UNNORMAL: "+hop.getHost() + " LINE: " + curLine);

						hop.setStatus(parseError(curLine));
						processHop(hop);
					}//end of else
				}

				// A run with no reply line still reaches processHop once, so the attempt is
				// recorded.
				if (lastHost == null) {
					processHop(hop);
				}//end of if
				reader.close();

			} catch (Exception e) {
				System.out.print(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		try {
			BufferedReader reader;
			InetAddress address = hop.getAddress();
			StringBuilder args = new StringBuilder();
			boolean isIPv6 = false;

			if (address instanceof Inet6Address) {
				isIPv6 = true;
				args.append("ping6");
			} else {
				args.append("ping");
			}//end of if

			// IPv4 ping takes -t for the TTL; ping6 takes -h for the hop limit.
			if (ttl != 0) {
				if (isIPv6) {
					args.append(" -h").append(ttl);
				} else {
					args.append(" -t").append(ttl);
				}//end of if
			}//end of if

			// Without -c, ping runs until its process is signalled.
			if (count != 0) {
				args.append(" -c").append(count);
			}//end of if

			if (!"".equals(tos)) {
				args.append(" -Q ").append(tos);
			}//end of if
			if (!"".equals(mtuMode)) {
				args.append(" -M ").append(mtuMode);
			}//end of if

			// The command is later split on single spaces, so tos and mtuMode values must not
			// contain spaces.
			args.append(" -s ").append(packetSize).append(' ');
			// ping the numeric address so no name lookup is needed

			args.append(address.getHostAddress());

			// A link-local IPv6 target needs a %interface scope, taken from the interface that
			// holds the local address.
			if (isIPv6 && address.isLinkLocalAddress()) {
				args.append("%").append(NetworkInterface.getByInetAddress(localAddress).getName());
			}//end of if
			Log.d(args.toString());

			// stderr is merged in so that "ping:" error lines reach the parser too.
			ProcessBuilder pb = new ProcessBuilder(args.toString().split(" ")).redirectErrorStream(true);

			Process p = pb.start();
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 2048);
			new OutputReader(reader).readOutput();
			// Waits only after the output has been read to the end, so the process cannot block on
			// a full pipe.
			p.waitFor();
			if (p != null) {
				try {
					p.getInputStream().close();
				} catch (IOException e) {
				}
				try {
					p.getOutputStream().close();
				} catch (IOException e) {
				}
				try {
					p.getErrorStream().close();
				} catch (IOException e) {
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.print("in run():" + e.getMessage());
			e.printStackTrace();
		}
	}
}
